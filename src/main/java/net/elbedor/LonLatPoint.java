/*
 * A mutable pair of public doubles; the getters return the fields as they were last set.
 */
package net.elbedor;

/**
 * 地图引擎返回的坐标对：经纬度，或屏幕像素（lon 为 x，lat 为 y）
 */
public class LonLatPoint {

	public double lon;
	public double lat;

	public LonLatPoint(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}
}
