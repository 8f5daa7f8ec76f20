/*
 * Describes a tiled map layer by URL, Level and transparency flag, and forwards display, removal,
 * transparency and data-layer queries to JNIMap with the map id and this layer's id. The URL,
 * level and alpha values are only stored and read back here, never sent to the engine by this
 * class.
 */
package cn.renmevik.layer;

import cn.renmevik.MapView;

import net.elbedor.RLayerInfo;
import net.elbedor.jni.JNIMap;

/**
 * 切片图层 继承自Layer
 *
 */
public class TiledLayer extends Layer {
	
	/**
	 * 地图图层类型枚举，指明图层是在标注层下面,还是在标注层上面或者上覆盖物
	 */
	public enum Level {
		eltBeforeBk(0), 	/* 底图层 */
		eltBeforeTx(1), 	/* 标注层 */
		eltBeforeOver(2); 	// 覆盖物层

		private final int value;

		private Level(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private String tileUrl;
	private Level level;
	private boolean isAlpha;

	/**
	 * 构造函数
	 * 
	 * @param mapView
	 */
	public TiledLayer(MapView mapView) {
		// Leaves tileUrl and level null and isAlpha false.
		super(mapView);
	}

	/**
	 * 构造函数
	 * 
	 * @param mapView
	 * @param tileUrl
	 *            图层的URL
	 * @param level
	 *            切片图层型
	 * @param isAlpha
	 *            是否透明
	 */
	public TiledLayer(MapView mapView, String tileUrl, Level level,
			boolean isAlpha) {
		super(mapView);
		this.tileUrl = tileUrl;
		this.level = level;
		this.isAlpha = isAlpha;
	}

	public String getTileUrl() {
		return tileUrl;
	}

	/**
	 * 设置图层URL
	 * 
	 * @param url
	 */
	public void setTileUrl(String url) {
		this.tileUrl = url;
	}

	public Level getLevel() {
		return level;
	}

	/**
	 * 设置切片图层的显示状态
	 * 
	 * @param displayType 显示状态
	 */
	public void setVisable(boolean displayType) {
		int layId = this.getId();
		// Changes only the engine's display state; the inherited visible field is untouched.
		JNIMap.set_tile_layer_display(mapView.getMapId(), layId, displayType);
	}

	/**
	 * 销毁图层
	 */
	public void destory() {
		int d = this.getId();
		// Removes the engine's tile layer for this id; the Java object itself is left as it is.
		JNIMap.remove_tile_layer(mapView.getMapId(), d);
	}

	public int getDatLayCount() {
		int id= this.getId();
		return JNIMap.get_data_layer_count(mapView.getMapId(), id);
	}
	
	/**
	 * 获取数据图层信息
	 * @param datLayerIndex
	 */
	public RLayerInfo get_data_layer_info_by_index(int datLayerIndex){
		int id= this.getId();
		return JNIMap.get_data_layer_info_by_index(mapView.getMapId(), id, datLayerIndex);
	}
	
	/**
	 * 关闭指定的数据图层
	 * @param datLayerIndex
	 */
	public void set_data_layer_visibility_by_index(int datLayerIndex){
		int id= this.getId();
		// Always passes false, so this can hide a data layer but never show one again.
		JNIMap.set_data_layer_visibility_by_layerid(mapView.getMapId(), id, datLayerIndex,false);
	}
	
	/**
	 * 设置整个图层透明
	 */
	public void set_layer_transparent(){
		int id= this.getId();
		// Always passes true; nothing in this class turns transparency back off.
		JNIMap.set_layer_transparent(mapView.getMapId(), id,true);
	}
	
	/**
	 * 获得整个图层透明状态 
	 */
	public boolean get_layer_transparent(){
		int id= this.getId();
		return JNIMap.get_layer_transparent(mapView.getMapId(), id);
	}

	@Override
	public void onRotate(int x) {

	}

	/**
	 * 判断图层是否是透明图层
	 * 
	 * @return
	 */
	public boolean isAlpha() {
		return isAlpha;
	}

}
