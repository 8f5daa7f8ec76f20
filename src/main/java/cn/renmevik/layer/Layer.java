/*
 * Abstract base holding what every layer shares: owning MapView, id, name, description, paint,
 * listener, index and a visible flag, with plain accessors; subclasses supply onRotate.
 */
package cn.renmevik.layer;

import android.graphics.Paint;

import cn.renmevik.MapView;

/**
 * 图层基类
 *
 */
public abstract class Layer {
	/**
	 * 地图图层在最底图的位置
	 */
	public final static int LAYER_INDEX_BOTTOM = 1;
	/**
	 * 地图图层在最顶层的位置
	 */
	public final static int LAYER_INDEX_TOP = 999999;

	/**
	 * 是否可见
	 */
	protected boolean visible;
	/**
	 * 该图层对应的MapView
	 */
	protected MapView mapView;
	/**
	 * 名称
	 */
	protected String name;
	/**
	 * id
	 */
	protected int id;

	/**
	 * 描述
	 */
	protected String description;

	/**
	 * paint
	 */
	protected Paint paint;
	/**
	 * listener
	 */
	protected LayerEventListener listener;

	/**
	 * 图层索引
	 */
	protected int index;

	/**
	 * 构造方法
	 * 
	 * @param mapView
	 */
	public Layer(MapView mapView) {
		// Leaves id 0 and name and paint null; every constructor starts visible as true, while
		// index and description keep Java defaults.
		super();
		this.mapView = mapView;
		name = null;
		id = 0;
		paint = null;
		visible = true;
	}

	public Layer(MapView mapView, int id, String name) {
		super();
		this.mapView = mapView;
		this.id = id;
		this.name = name;
		paint = null;
		visible = true;
	}

	// 构造方法,带有名称和id
	public Layer(MapView mapView, int id, String name, Paint paint) {
		super();
		this.mapView = mapView;
		this.id = id;
		this.name = name;
		this.paint = paint;
		visible = true;
	}

	// 地图旋转时回调
	public abstract void onRotate(int x);

	// 图层是否可见
	boolean isVisible() {
		// Package-private and only touching this field; GraphicsLayer overrides setVisible to go
		// to the engine instead.
		return this.visible;
	}

	// 设置图层的可见性
	void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * GraphicsLayer and TiledLayer pass this value to JNIMap as the layer id, so it must be set
	 * before their native calls.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {

		this.id = id;
	}

	public void setPaint(Paint paint) {

		this.paint = paint;
	}

	public void setMapView(MapView mapView) {

		this.mapView = mapView;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setDescription(String description) {
		this.description = description;

	}

	public String getDescription() {
		return description;
	}

	void setEventListener(LayerEventListener listener) {
		// Only stored here; removeEventListener sets it back to null.
		this.listener = listener;
	}

	void removeEventListener() {
		this.listener = null;
	}
}
