/*
 * A mutable point holding x and y as doubles. The no-argument constructor leaves both at 0, and
 * toString prints "Point(x,y)".
 */
package cn.renmevik.geometry;

/**
 * 点：x 为经度，y 为纬度（或屏幕坐标）
 */
public class Point extends Geometry {

	private double x;
	private double y;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "Point(" + x + "," + y + ")";
	}
}
