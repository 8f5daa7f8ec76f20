/*
 * Abstract Layer subtype for drawn overlays, adding only constructors that forward to Layer.
 */
package cn.renmevik.layer;

import android.graphics.Paint;

import cn.renmevik.MapView;

/** 图标层 继承自Layer.<br>
 * 盖层分为包括文本信息，点线面等可画出的信息<br>
 */
public abstract class OverLayer extends Layer{
	
	public OverLayer(MapView mapView) {
		super(mapView);
	}

	public OverLayer(MapView mapView, int id, String name) {
		super(mapView, id, name);
	}
	
	public OverLayer(MapView mapView, int id, String name, Paint paint) {
		super(mapView, id, name,paint);
	}
}
