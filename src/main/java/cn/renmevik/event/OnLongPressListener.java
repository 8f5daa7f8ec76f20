/*
 * Receives the map position of a long press as x and y.
 */
package cn.renmevik.event;

/**
 * 长按地图监听
 */
public interface OnLongPressListener {
	void onLongPress(double x, double y);
}
