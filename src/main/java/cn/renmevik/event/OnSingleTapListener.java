/*
 * Receives single taps: onTapGraphic gets the id and layer of a tapped graphic, and onSingleTap
 * gets a position.
 */
package cn.renmevik.event;

import cn.renmevik.layer.GraphicsLayer;

/**
 * 单击监听：点中图形时 onTapGraphic，返回 true 表示已处理；否则 onSingleTap（经纬度）
 */
public interface OnSingleTapListener {
	void onSingleTap(double x, double y);

	boolean onTapGraphic(int graphicId, GraphicsLayer graphicsLayer);
}
