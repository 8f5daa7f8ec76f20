/*
 * Receives pan positions for pointer down and up, with each move reported in a pre and a post
 * callback giving from and to positions.
 */
package cn.renmevik.event;

/**
 * 地图平移监听（经纬度）
 */
public interface OnPanListener {
	void prePointerDown(double x, double y);

	void prePointerMove(double fromX, double fromY, double toX, double toY);

	void postPointerMove(double fromX, double fromY, double toX, double toY);

	void postPointerUp(double x, double y);
}
