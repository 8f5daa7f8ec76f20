/*
 * Holds one case record as six strings: title, content, two times, unit name and reply. It is
 * Serializable so the list screen can put it in an Intent extra for the detail screen, and it is
 * an IdealAdapter.Item so the list adapter can hold it.
 */
package cn.sh.ideal.activity.caseselect;

import cn.sh.ideal.activity.ideal.IdealAdapter;

import java.io.Serializable;

/**
 * 投诉处理类
 */
public class CaseModel implements Serializable, IdealAdapter.Item {
	
	/**标题**/
	private String relTitle;
	/**内容**/
	private String content;
	/**投诉时间**/
	private String startTime;
	/**回复时间**/
	private String createTime;
	/**单位名字**/
	private String struName;
	/**回复内容**/
	private String reply;
	
	
	public String getRelTitle() {
		return relTitle;
	}
	public void setRelTitle(String relTitle) {
		this.relTitle = relTitle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getStruName() {
		return struName;
	}
	public void setStruName(String struName) {
		this.struName = struName;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	/**
	 * The arguments follow the order of the JSON keys read in CaseSelectActivity.getData; any of
	 * them may be passed as given, with no checks.
	 */
	public CaseModel(String relTitle, String content, String startTime,
			String createTime, String struName, String reply) {
		super();
		this.relTitle = relTitle;
		this.content = content;
		this.startTime = startTime;
		this.createTime = createTime;
		this.struName = struName;
		this.reply = reply;
	}
	
	
	
}
