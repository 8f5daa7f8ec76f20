/*
 * A City that also carries a list of its sub-cities, which starts empty.
 */
package cn.renmevik.dat;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新信息中的一组（省或整体下载的地区），带其下的城市
 */
public class Province extends City {
	public List subCities = new ArrayList();

	public Province(String name, String downUrl, String datPath) {
		super(name, downUrl, datPath);
	}
}
