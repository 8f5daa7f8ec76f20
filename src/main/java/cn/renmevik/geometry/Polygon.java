/*
 * Keeps polygon vertices in insertion order. getPoint throws for an index outside 0 to count minus
 * 1, and clear empties the list.
 */
package cn.renmevik.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 面：按顺序的顶点
 */
public class Polygon extends Geometry {

	private List<Point> points = new ArrayList<Point>();

	public void addPoint(Point p) {
		points.add(p);
	}

	public Point getPoint(int index) {
		return points.get(index);
	}

	public void clear() {
		points.clear();
	}

	public int getPointCount() {
		return points.size();
	}
}
