/*
 * Two callbacks for a zoom step, each given a centre x, y and a level.
 */
package cn.renmevik.event;

/**
 * 缩放监听：缩放前后各一次，给出中心与级别
 */
public interface OnZoomListener {
	void preAction(double x, double y, double level);

	void postAction(double x, double y, double level);
}
