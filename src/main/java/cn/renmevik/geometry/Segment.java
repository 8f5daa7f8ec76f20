/*
 * Holds a start point and a destination point, both null until set. The setters store the given
 * objects as they are.
 */
package cn.renmevik.geometry;

/**
 * 线段：起点与终点（箭头）
 */
public class Segment extends Geometry {

	private Point startPoint;
	private Point destPoint;

	public Point getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public Point getDestPoint() {
		return destPoint;
	}

	public void setDestPoint(Point destPoint) {
		this.destPoint = destPoint;
	}
}
