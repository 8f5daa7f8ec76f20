/*
 * A single callback with no arguments, fired when the map status changes.
 */
package cn.renmevik.event;

/**
 * 地图状态（比例、中心）变化监听
 */
public interface OnStatusChangedListener {
	void onStatusChanged();
}
