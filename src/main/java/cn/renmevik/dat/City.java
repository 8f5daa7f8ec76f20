/*
 * Holds one map data set's name, download URL and local file path as public fields.
 */
package cn.renmevik.dat;

/**
 * 一个可更新的城市地图数据：名称、下载地址与本地文件路径
 */
public class City {
	public String Name;
	public String downUrl;
	public String datPath;

	public City(String name, String downUrl, String datPath) {
		this.Name = name;
		this.downUrl = downUrl;
		this.datPath = datPath;
	}
}
