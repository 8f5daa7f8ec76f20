/*
 * Converts a Baidu BD-09 point to WGS-84 in plain Java by first removing the BD-09 shift and
 * rotation, then subtracting a GCJ-02 offset that is evaluated at the GCJ point itself.
 */
package smi.sh.cn.CoordTransform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "coordtransform" behind CoordTransform (not to be had here):
 * the same conversion in Java, BD-09 to GCJ-02 to WGS-84 (one inverse step of the GCJ offset).
 */
@Implements(CoordTransform.class)
public class ShadowCoordTransform {

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** @return {lng, lat} in WGS-84 */
	@Implementation
	protected static double[] Baidu2WGS84(double lng, double lat) {
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gcjLng = z * Math.cos(theta), gcjLat = z * Math.sin(theta);
		double dLat = offsetLat(gcjLng - 105.0, gcjLat - 35.0);
		double dLng = offsetLng(gcjLng - 105.0, gcjLat - 35.0);
		double rad = gcjLat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(rad) * Math.sin(rad);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * Math.sqrt(magic)) * Math.PI);
		dLng = (dLng * 180.0) / (A / Math.sqrt(magic) * Math.cos(rad) * Math.PI);
		return new double[] { gcjLng - dLng, gcjLat - dLat };
	}

	private static double offsetLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		return r + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
	}

	private static double offsetLng(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		return r + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
	}
}
