package cn.renmevik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.renmevik.geometry.Point;

import java.util.List;

import net.elbedor.MapManager;

public class MapUtil {
	/**
	 * The central meridian of the projection zone, in degrees. CalLength overwrites it before each
	 * conversion, so the instance is not safe for concurrent calls.
	 */
	private long m_lCenterLong = 117;

	/**
	 * The map's context, taken by checkInternet from the MapView that set MapManager.context.
	 */
	private Context m_cContext;
	
	private static MapUtil instance = null;
	
	/**
	 * Lazy singleton without synchronization. Concurrent first calls can create two instances.
	 */
	public static MapUtil getInstance(){
		if (instance == null)
			instance = new MapUtil();
		return instance;
	}
	
	/**
	 * 计算两点间对应在xy坐标系上的距离
	 */
	public double CalLength(Point g1, Point g2) {
		double l1 = (g1.getX() + g2.getX()) / 2.0;
		// Rounds the mean longitude down to a multiple of 6 and offsets it by 3 to get a zone
		// meridian. For example, a mean of 121.4 gives 120, and the meridian becomes 123.
		long l2 = (long) l1 / 6 * 6;
		double l3 = (double) l2;
		if ((l1 - l3) > 1e-6)
			m_lCenterLong = l2 + 3;
		else
			m_lCenterLong = l2 - 3;
		// Points are passed as (x = longitude, y = latitude), and CalXAndY takes latitude first.
		Point p1 = CalXAndY(g1.getY(), g1.getX());
		Point p2 = CalXAndY(g2.getY(), g2.getX());
		return Math.abs(Math.sqrt((p1.getX() - p2.getX()) * (p1.getX() - p2.getX()) + (p1.getY() - p2.getY())
				* (p1.getY() - p2.getY())));
	}

	/**
	 * 经纬度转成xy坐标系上的坐标
	 */
	private Point CalXAndY(double latitude, double longitude) {
		Point ret = new Point();
		// 0.017453293 is pi / 180.
		latitude = latitude * 0.017453293;// degree to radian
		double sin = Math.sin(latitude);
		double cos = Math.cos(latitude);
		double N = 6378137.0 / (Math.pow(1 - 0.006694384442042623 * sin * sin, 0.5));
		// 子午线弧长
		double aa = 6.3354392988979835E06 * (1.0050517739 * latitude - Math.sin(latitude * 2.0) * 0.00506237764 / 2.0
				+ Math.sin(latitude * 4.0) * 1.06245e-05 / 4.0 - Math.sin(latitude * 6.0) * 2.081e-08 / 6.0);
		// The longitude difference from the central meridian, converted to arc-seconds. The series
		// below is expressed in arc-second terms, with b2 scaled by 1e-8.
		double b = longitude - m_lCenterLong;
		b = b * 3600;
		double b2 = b * b * 1e-08;
		double t = Math.tan(latitude);
		double e = Math.cos(latitude) * 0.082094465430911;
		double t2 = t * t;
		double e2 = e * e;
		double cos3 = Math.pow(cos, 3);
		double N1 = sin * N;
		double C = (N1 * cos * 1E08 / 8.50903436886722E10
				+ N1 * cos3 * (5.0 - t2 + 9.0 * e2 + 4 * e2 * e2) * 1E16 / 4.344219953433814E22 * b2) * b2;
		ret.setY((aa + C));
		double x = (cos * N / 206264.81 + N * cos3 * (1 - t2 + e2) * 1E08 / 5.265343072133601E16 * b2) * b;
		ret.setX(x);
		// Adds a 500000 m false easting so x stays positive west of the meridian.
		ret.setX(ret.getX() + 500000);
		return ret;
	}

	/**
	 * 检查网络可用性
	 * @return
	 */
	protected boolean checkInternet() {
		m_cContext = MapManager.context;
		ConnectivityManager conMag = (ConnectivityManager) m_cContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMag != null) {
			NetworkInfo[] info = conMag.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true if any network reports the CONNECTED state.
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 根据经纬度点数组经纬度计算缩放因子
	 * @param pts 原始点数据
	 * @param map_width  地图窗口宽度，像素
	 * @param map_height 地图窗口长度，像素
	 * @return
	 */
	public static String getScaleAndCenterList(List<Point> pts, int map_width, int map_height){
		// Throws on an empty list. A single point gives zero range, so the scale is 0.
		Point pt = pts.get(0);

		double maxx = pt.getX();
		double minx = pt.getX();
		double maxy = pt.getY();
		double miny = pt.getY();
		for (int i = 1; i < pts.size(); i++) {
			pt = pts.get(i);
			double ptx = pt.getX();
			double pty = pt.getY();
			if (ptx >= maxx) {
				maxx = ptx;
			}
			if (pty >= maxy) {
				maxy = pty;
			}
			if (pty <= miny) {
				miny = pty;
			}
			if (ptx <= minx) {
				minx = ptx;
			}
		}

		Point stPoint = transformLonlatToMercator(new Point(minx, miny));
		Point edPoint = transformLonlatToMercator(new Point(maxx, maxy));

		double wrange = edPoint.getX() - stPoint.getX();
		double hrange = edPoint.getY() - stPoint.getY();
		wrange /= map_width;
		hrange /= map_height;
		double lastscale = 0;

		if (wrange >= hrange) {
			lastscale = wrange;

		} else {
			lastscale = hrange;
		}
		// Enlarges the fit by 1.5 so the points keep a margin inside the window.
		lastscale *= 1.5;

		Point centern = transformMercatorToLonlat(new Point((stPoint.getX() + edPoint.getX()) / 2, (stPoint.getY() + edPoint
				.getY()) / 2));

		StringBuffer buff = new StringBuffer();
		buff.append(lastscale);// 比例尺
		buff.append(",");
		buff.append(centern.getX());// 中心点坐标
		buff.append(",");
		buff.append(centern.getY());
		// Result format: "scale,centerLon,centerLat". The scale is in Mercator meters per pixel.
		return buff.toString();
	}

	private static Point transformLonlatToMercator(Point lonlatPt) {
		// Half the earth's perimeter is half the world's width in Web Mercator meters, reached at
		// longitude 180.
		double x = lonlatPt.getX() * MapProvider.EARTH_PERIMETER_2 / 180;
		double y = Math.log(Math.tan((90 + lonlatPt.getY()) * Math.PI / 360)) / (0.017453292519943295);
		y = y * MapProvider.EARTH_PERIMETER_2 / 180;
		return new Point(x, y);
	}

	private static Point transformMercatorToLonlat(Point mercatorPt) {
		double x = mercatorPt.getX() / MapProvider.EARTH_PERIMETER_2 * 180;
		double y = mercatorPt.getY() / MapProvider.EARTH_PERIMETER_2 * 180;

		// Inverse Mercator: lat = 2·atan(e^y) − π/2, with y in radians, then converted back to
		// degrees.
		y = (Math.atan(Math.exp(y * Math.PI / 180)) * 2 - 1.5707963267948966) * 57.29577951308232;
		return new Point(x, y);
	}
}
