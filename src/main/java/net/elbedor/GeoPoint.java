package net.elbedor;

import cn.renmevik.geometry.Point;

/**
 * shape 文件读写用的点，即地图的 Point（x 经度，y 纬度）
 */
public class GeoPoint extends Point {

	/**
	 * x is longitude and y is latitude, as Point keeps them.
	 */
	public GeoPoint(double x, double y) {
		super(x, y);
	}
}
