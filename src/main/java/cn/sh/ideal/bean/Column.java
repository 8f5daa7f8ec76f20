/*
 * Mutable data holder pairing a channel identifier (channelld) and a display name with an integer
 * resource id; the constructor sets all three together, and plain getters and setters change them
 * later.
 */
package cn.sh.ideal.bean;

public class Column {
	private String channelld;
	private String channelName;
	private int resourceId;
	public Column(String channelld, String channelName, int resourceId) {
		this.channelld = channelld;
		this.channelName = channelName;
		this.resourceId = resourceId;
	}
	public String getChannelld() {
		return channelld;
	}
	public void setChannelld(String channelld) {
		this.channelld = channelld;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	
	

}
