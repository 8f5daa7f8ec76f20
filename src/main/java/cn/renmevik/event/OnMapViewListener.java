/*
 * Gets map load completion, a bitmap of the drawn map and the visible extent as a polygon.
 */
package cn.renmevik.event;

import android.graphics.Bitmap;

import cn.renmevik.geometry.Polygon;

/**
 * 地图视图监听：加载完成、地图截图
 */
public interface OnMapViewListener {
	void onMapLoadFinish();

	void onGetDrawingMapCache(Bitmap bitmap);

	void onGetExtent(Polygon polygon);
}
