/*
 * Holds server update details: title, description, time, four version numbers and a list of
 * provinces that starts empty.
 */
package cn.renmevik.dat;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器上地图数据的更新信息（stmap-city 的属性与各组）
 */
public class UpdateInfo {
	public String str_title;
	public String str_descripton;
	public String str_time;
	public int i_ver1, i_ver2, i_ver3, i_ver4;
	public List<Province> updataDat = new ArrayList<Province>();
}
