package cn.renmevik.layer;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 图层事件监听接口
 *
 */
interface LayerEventListener {
	/**
	 *使用 setEventListener()之后，触摸事件将可以在这里接受
	 */
	void onTouchEvent(MotionEvent event, Layer layer);

	/**
	 *点击事件
	 */
	void onTapEvent(PointF point, Layer layer);

	/**
	 *使用 setEventListener()之后，长按事件将可以在这里接受 
	 */
	void onLongPressEvent(PointF point, Layer layer);

	/**
	 * 地图变化时回调
	 */
	void onMapChanged();
}
