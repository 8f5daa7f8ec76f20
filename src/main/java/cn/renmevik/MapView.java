/*
 * Hosts a natively rendered map inside an Android ViewGroup, with every map operation going
 * through JNIMap keyed by the id that the GL surface view supplies. A GL surface view draws the
 * map and a second surface view stacked above it draws overlays; touches go first to the
 * controller's multi-touch handler and otherwise to its gesture detector. Calls that change the
 * center, level, rotation or tilt update native state and then call mapChanged, which posts a
 * message whose handler redraws both surfaces, notifies the status listener and re-anchors popup
 * views. Layers live in two places: the layers list of native-backed graphics and tiled layers,
 * and the overlay surface's list kept sorted by z-order. Native initialisation waits for the first
 * layout with a non-empty size, and scale requests made before then are stored and applied at that
 * point.
 */
package cn.renmevik;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.renmevik.event.OnLongPressListener;
import cn.renmevik.event.OnMapViewListener;
import cn.renmevik.event.OnPanListener;
import cn.renmevik.event.OnSingleTapListener;
import cn.renmevik.event.OnStatusChangedListener;
import cn.renmevik.event.OnZoomListener;
import cn.renmevik.geometry.Point;
import cn.renmevik.geometry.Polygon;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.layer.Layer;
import cn.renmevik.layer.OverLayer;
import cn.renmevik.layer.TiledLayer;
import cn.renmevik.layer.ViewLayer;
import cn.renmevik.location.MapLocationManager;
import cn.renmevik.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import net.elbedor.DatVer;
import net.elbedor.LonLatPoint;
import net.elbedor.MapManager;
import net.elbedor.jni.JNIMap;

public class MapView extends ViewGroup {

	/**
	 * 地图视图监听
	 */
	public OnMapViewListener mMapViewListener;
	/**
	 * 单击监听
	 */
	public OnSingleTapListener onSingleTapListener;
	/**
	 * 长按地图监听
	 */
	public OnLongPressListener onLongPressListener;
	/**
	 * 状态改变监听
	 */
	public OnStatusChangedListener onStatusChangedListener;
	/**
	 * 地图缩放
	 */
	public OnZoomListener onZoomListener;
	/**
	 * 地图移动
	 */
	public OnPanListener onPanListener;
	/**
	 * 是否已经初始化
	 */
	private boolean mInit = false;
	/**
	 * view的宽和高
	 * 
	 */
	private int mWidth = 0;
	/**
	 * Together with mWidth, this is written only on the first layout with a positive size, so
	 * getExtent, getResolution and getMapCache keep using that first size even after later layouts
	 * resize the view.
	 */
	private int mHeight = 0;
	/**
	 * 在UI线程中操作的handler
	 * 
	 */
	public Handler handler;
	public boolean layerVisible = true;
	/**
	 * 是否在移动图形
	 */
	public boolean mMoveGeometry = false;
	/**
	 * 是否显示比例尺
	 */
	private boolean mShowScaleControl = true;
	/**
	 * 是否显示指南针
	 */
	private boolean mCompassVisible = true;
	/**
	 * 偏转角度
	 */
	private int nRotate = 0;
	/**
	 * 俯视角度
	 */
	private int nOverlook = 0;
	/**
	 * graphic, tiled
	 */
	public List<Layer> layers = new ArrayList<Layer>();

	/**
	 * Guards onCreate so the initial scale and the load-finished callback run once per view
	 * instance.
	 */
	private boolean mFirstCreate = true;

	/**
	 * Scale requested before native init, where 0 means none and onCreate and getScale fall back
	 * to level 10; onCreate casts it to int, so 12.7 becomes 12.
	 */
	private float mScale = 0;

	/**
	 * Read once in the constructor and passed to every JNIMap.onInit call made from onLayout.
	 */
	private int densityDPI = 0;

	/**
	 * refreshMap compares the native pixel-to-Mercator factor and the center against these three
	 * values and notifies only when one differs, so redraws of an unchanged view stay silent; the
	 * starting values make the first comparison count as a change unless native code returns
	 * exactly these numbers.
	 */
	private double lastPix2Mecartor =-0.1;
	private int lastCenterX = -1;
	private int lastCenterY = -1;
	/**
	 * Values handled by setMapMode; any other value is still stored as the mode and still triggers
	 * a redraw, but changes no tilt.
	 */
	public static final int LAYER_SATELLITE = 1;
	public static final int LAYER_2D = 2;
	public static final int LAYER_3D = 3;

	static final int MSG_ITS_REFRESH_START = 1002;
	static final int MSG_ITS_REFRESH_END = 1003;

	/**
	 * Set by openMapConfig to the storage root plus the provider name and a trailing slash; it is
	 * static, so all instances share it, and it is left unchanged when no root path is found.
	 */
	public static String map_path;
	private static final String TAG = "showmap";
	private boolean bRotationGesturesEnabled = true;
	private boolean bZoomGestureEnable = true;
	private boolean bScrollGestureEnable = true;
	private boolean bGestureEnable = true;
	/**
	 * 矢量图是否显示
	 */
	private boolean bGisDataShow = true;

	/**
	 * Holds the last value passed to setMapMode, not a value read back from native code.
	 */
	private int mapMode = LAYER_2D;

	private static final int BASE_MSG = 1000;
	/**
	 * The only message the handler acts on; mapChanged posts it.
	 */
	private static final int MSG_REGRESH_MAP = BASE_MSG + 4;// 地图重绘

	/**
	 * Static, so every MapView shares one callout; getCallout creates it on demand and onDestory
	 * clears it.
	 */
	private static Callout callout;

	/**
	 * Popups anchored to lon/lat positions; each entry's view is also a child of this group, added
	 * in addViewLayer and removed in the removeViewLayer methods.
	 */
	public List<ViewLayer> subViews = new ArrayList<ViewLayer>();


	
	/**
	 * Supplies the id for every native call through getMapId, so the constructor creates it before
	 * anything else.
	 */
	private MapGLSurfaceView mapGLSurfaceView;
	/**
	 * Owns the z-ordered overlay list and the zOrders map that addLayer(Layer, int),
	 * updateOverLayer, removeOverLayer and the getOverLayers lookups work on; it is kept above the
	 * GL view.
	 */
	private MapSurfaceView mapSurfaceView;
	private MapLocationManager mapLocationManager = null;
	private MapController mapController;


	protected MapGLSurfaceView getMapGLSurfaceView() {
		return mapGLSurfaceView;
	}

	protected MapSurfaceView getMapSurfaceView() {
		return mapSurfaceView;
	}

	/**
	 * The constructor already assigns a controller, so the lazy path matters only if this runs
	 * before that; setZoom reads the field directly and relies on that assignment.
	 */
	public MapController getMapController() {
		if (mapController == null) {
			mapController = new MapController(this);
		}
		return mapController;
	}
	

	public MapProvider getMapProvider() {
		return getMapController().getMapProvider();
	}

	/**
	 * 当前级别
	 * 
	 */
	public int getZoomLevel() {
		// Same native level as getZoom, returned as an int.
		return JNIMap.getScale(getMapId());
	}
	
	public MapView(Context context) {
		this(context, null);
		getDrawingCache();
	}

	/**
	 * Order matters: the GL surface view must exist before openMapConfig because getMapId reads
	 * the id from it, and MapManager.context and the data path are set before the config is
	 * opened.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapGLSurfaceView = new MapGLSurfaceView(context,attrs,this);

		MapManager.context = context;

		FileUtil.initMapDataPath(context);

		openMapConfig(context);

        mapSurfaceView = new MapSurfaceView(context,attrs,this);

		mapLocationManager = new MapLocationManager(context);

		mapController = new MapController(this);
		
		// The GL view goes at child index 0 and the overlay surface at index 1, then the overlay
		// is moved to the front so it draws over the map.
		this.addView(mapGLSurfaceView, 0);
		this.addView(mapSurfaceView, 1);
		this.bringChildToFront(mapSurfaceView);
		// 默认取消比例尺控件显示
		showScaleControl(false);

		// 默认取消旋转
		setRotationGesturesEnabled(false);

		// 获取分辨率
		densityDPI = this.getResources().getDisplayMetrics().densityDpi;
		Log.e(TAG, "densityDPI = " + densityDPI);

		// 建立全局刷新handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Redraws both surfaces first, then re-anchors popups to the new map state;
				// because the handler was created without a looper argument, this runs on the
				// thread that ran the constructor, whichever thread posted the message.
				if (msg.what == MSG_REGRESH_MAP) {

					refreshMap();
					refreshOverLayerItems();
				} 

			};
		};
	}

	/**
	 * Sends the display density to native code, then opens the configuration under root/provider/
	 * with its stconfig/ and data/ folders and registers gisdata/; for root "/sdcard" the data
	 * path is "/sdcard/" + provider + "/data/". All three GIS layer groups are switched on
	 * afterwards. If no root path is found it returns before opening anything, leaving the GIS
	 * flags untouched.
	 */
	private void openMapConfig(Context context) {
		int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		JNIMap.set_device_dpi(this.getMapId(), densityDpi);
		String sdCardRootDir = FileUtil.getRootPath();
		if (null == sdCardRootDir) {
			sdCardRootDir = FileUtil.getRootPath();
			if (null == sdCardRootDir) {
				return;
			}
			map_path = sdCardRootDir + "/" + MapProvider.PROVIDER_NAME_SHOWMAP
					+ "/";
		} else {
			map_path = sdCardRootDir + "/" + MapProvider.PROVIDER_NAME_SHOWMAP
					+ "/";
		}
		if (null != map_path) {
			String map_base_path = map_path + "data" + "/";
			String st_file_path = map_path + "stconfig" + "/";
			JNIMap.open_map_config(this.getMapId(), st_file_path,
					map_base_path);
		}
		String map_gis_path = map_path + "gisdata/";
		JNIMap.add_gis_data_path(this.getMapId(), map_gis_path);
		setGisAreaLayerAllDisplay(true);
		setGisLineLayerAllDisplay(true);
		setGisPointLayerAllDisplay(true);
		bGisDataShow = true;

	}

	/**
	 * On the first layout with a positive width and height, the native map is initialised with
	 * that size and the density, onCreate applies the pending scale and fires the load callback,
	 * and the size is recorded. Every layout, the first included, then re-sends the size to native
	 * code, stretches both surfaces over the whole view, refreshes the native map and places the
	 * popups.
	 */
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// Zero-size layouts are skipped here so the native map is not initialised with an empty
		// area and mInit stays false until a real size arrives.
		if (!mInit && (right > left) && (bottom > top)) {
			int mid = this.getMapId();
			JNIMap.onInit(mid, right - left, bottom - top, densityDPI);
			onCreate();

			mWidth = right - left;
			mHeight = bottom - top;

			mInit = true;

		}

		// 当此view变化的时候调用
		JNIMap.onInit(this.getMapId(), right - left, bottom - top, densityDPI);
		// Both surfaces are laid out in this view's own coordinates, so the parent's left and top
		// offsets do not shift them.
		mapSurfaceView.layout(0, 0, right - left, bottom - top);
		mapGLSurfaceView.layout(0, 0, right - left, bottom - top);
		refresh();
		subViewsLayout();

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * On each first-finger down, asks the parent chain not to intercept, so scrolling containers
	 * do not take over drags that belong to the map.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == (MotionEvent.ACTION_DOWN)) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * A cancel seen here renews the same request; every other action falls through to the default
	 * interception.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == (MotionEvent.ACTION_CANCEL)) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Down and up positions go to native code first, and a down also stops any running drag
	 * animation. The multi-touch handler gets the event first; only if it declines does the
	 * gesture detector see it, and on a lift the lon/lat under the finger goes to the pan listener
	 * unless a geometry is being moved. The compass is offered every event, and every path returns
	 * true so this view keeps receiving the sequence.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With gestures off the event is still consumed, so touches do not fall through to views
		// beneath.
		if (!bGestureEnable) {
			return true;
		}
		// Compared without the action mask, so only the first finger's down and the last finger's
		// up match; secondary pointer events do not.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			JNIMap.onDown(getMapId(), (int) event.getX(), (int) event.getY());
			getMapController().getAnimateDraggingMapThread().stopAnimating();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			JNIMap.onUp(getMapId(), (int) event.getX(), (int) event.getY());
		}
		getMapController().set_zooming_map(false);
		if (this.getMapController().getMultiTouchSupport().onTouchEvent(event)) {

		} else {
			if (getMapController().getGestureDetector()
					.onTouchEvent(event)) {

			}


			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mMoveGeometry) {
				} else {
					LonLatPoint p = translateScreen2LonLat((int) event.getX(),
							(int) event.getY());
					if (getOnPanListener() != null) {
						getOnPanListener()
								.postPointerUp(p.getLon(), p.getLat());
					}
				}
			}

		}

		if (this.mapSurfaceView.onCompassTouchEvent(event)) {

		}

		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	/**
	 * 刷新地图
	 */
	public void refreshMap() {
		// Moves the overlay surface to the end of the child order so it draws above the GL map
		// view.
		this.bringChildToFront(mapSurfaceView);
		mapGLSurfaceView.refreshMap();
		mapSurfaceView.refreshMap(true);
		if (onStatusChangedListener != null) {
			double t_pix2Mecartor = JNIMap
					.get_pix_to_mecartor_param(getMapId());
			int centerX = JNIMap.getX(getMapId());
			int centerY = JNIMap.getY(getMapId());
			if (lastPix2Mecartor != t_pix2Mecartor
					|| centerX != lastCenterX || centerY != lastCenterY) {
				lastPix2Mecartor = t_pix2Mecartor;
				lastCenterX = centerX;
				lastCenterY = centerY;
				onStatusChangedListener.onStatusChanged();
			}
		}
	}

	/**
	 * Only asks the native map to refresh; unlike refreshMap it neither redraws the surfaces nor
	 * notifies listeners.
	 */
	public void refresh() {
		JNIMap.refresh(getMapId());
	}
	
	
	/**
	 * Posts instead of redrawing directly, so callers on any thread are served on the handler's
	 * thread; each call queues its own message.
	 */
	protected void mapChanged() {
		Message msg = handler.obtainMessage();
		msg.what = MSG_REGRESH_MAP;
		handler.sendMessage(msg);
	}

	/**
	 * Inserts after every layer whose z-order is <= flag, which keeps the list in ascending
	 * z-order with ties in insertion order. Example: z-orders [1,3,3,5] and flag 3 stop the scan
	 * at index 3, so the layer goes just before the 5. Every list entry has a zOrders entry
	 * because both are written together, which the unboxing in the comparison needs.
	 */
	private void addLayer(Layer l, int flag) {

		l.setIndex(flag);
		int i = 0;
		for (; i < this.mapSurfaceView.layers.size(); i++) {
			if (mapSurfaceView.zOrders.get(mapSurfaceView.layers.get(i)) <= flag) {
			} else {
				break;
			}
		}
		this.mapSurfaceView.layers.add(i, l);
		mapSurfaceView.zOrders.put(l, flag);
	}

	protected void addOverLayer(OverLayer l, int flag) {
		this.addLayer(l, flag);
	}

	/**
	 * Graphics layers get a new native graphics layer; tiled layers are created natively from
	 * their URL, alpha flag and level. Any other type keeps id -1 but is still added to the list.
	 * The returned id is the key used by getLayerByID, removeLayer(int) and the order methods.
	 */
	public int addLayer(Layer l) {
		int layerId = -1;
		if (l instanceof GraphicsLayer) {
			layerId = JNIMap.add_graphics_layer(getMapId());
		} else if (l instanceof TiledLayer) {

			TiledLayer tiledLayer = (TiledLayer) l;

			String url = tiledLayer.getTileUrl();
			int level = tiledLayer.getLevel().getValue();
			boolean isAlpha = tiledLayer.isAlpha();
			layerId = JNIMap.add_arcgis_rest_layer(getMapId(), url, isAlpha,
					level);
		}
		l.setId(layerId);
		layers.add(l);
		return layerId;
	}

	/**
	 * Looks up by position in the native-backed list; the cast throws ClassCastException if that
	 * entry is a TiledLayer.
	 */
	protected GraphicsLayer getLayer(int layerIndex) {
		if (layerIndex < layers.size()) {
			return (GraphicsLayer) layers.get(layerIndex);
		}
		return null;
	}

	/**
	 * Returns the first entry with the id, cast to GraphicsLayer the same way as getLayer.
	 */
	public GraphicsLayer getLayerByID(int layerID) {

		int count = layers.size();
		for (int i = 0; i < count; i++) {
			if (layerID == layers.get(i).getId()) {
				return (GraphicsLayer) layers.get(i);
			}

		}
		return null;

	}

	/**
	 * Returns a new list of the graphics layers in insertion order, so changing it does not change
	 * this view's layers.
	 */
	public List<GraphicsLayer> getLayers() {
		List<GraphicsLayer> list = new ArrayList<GraphicsLayer>();

		int n = layers.size();

		for (int i = 0; i < n; i++) {

			Layer l = layers.get(i);

			if (l instanceof GraphicsLayer) {
				list.add((GraphicsLayer) l);
			}
		}
		return list;
	}

	/**
	 * Re-places an overlay for a new z-order using the same rule as addLayer(Layer, int); removing
	 * it first stops it being compared with its own old entry. An overlay that was not present is
	 * simply added.
	 */
	protected void updateOverLayer(OverLayer overlay, int flag) {
		mapSurfaceView.layers.remove(overlay);
		mapSurfaceView.zOrders.remove(overlay);
		int i = 0;
		for (; i < this.mapSurfaceView.layers.size(); i++) {
			if (mapSurfaceView.zOrders.get(mapSurfaceView.layers.get(i)) <= flag) {
			} else {
				break;
			}
		}
		this.mapSurfaceView.layers.add(i, overlay);
		mapSurfaceView.zOrders.put(overlay, flag);
	}

	protected void removeOverLayer(OverLayer l) {
		this.mapSurfaceView.layers.remove(l);
		mapSurfaceView.zOrders.remove(l);
	}

	protected List<OverLayer> getOverLayers() {

		List<OverLayer> list = new ArrayList<OverLayer>();

		for (Layer l : this.mapSurfaceView.layers) {
			if (l instanceof OverLayer) {
				list.add((OverLayer) l);
			}
		}
		return list;
	}

	/**
	 * Unboxes the stored Integer, so an overlay that was never added throws NullPointerException.
	 */
	protected int getOverLayerZIndex(OverLayer l) {
		return this.mapSurfaceView.zOrders.get(l);
	}

	/**
	 * Matches the fully qualified runtime class name exactly, so subclasses of the named type are
	 * not included.
	 */
	protected List<OverLayer> getOverLayersByType(String layerType) {
		List<OverLayer> list = new ArrayList<OverLayer>();
		for (Layer l : this.mapSurfaceView.layers) {
			if (l.getClass().getName().equals(layerType)) {
				list.add((OverLayer) l);
			}
		}
		return list;
	}

	/**
	 * Searches in z-order and returns the first layer with the id.
	 */
	protected OverLayer getOverLayerById(int overLayerId) {
		for (Layer l : this.mapSurfaceView.layers) {
			if (l.getId() == overLayerId) {
				return (OverLayer) l;
			}
		}
		return null;
	}

	/**
	 * Layers with a null name never match, even when name is null.
	 */
	protected List<OverLayer> getOverLayersByName(String name) {
		List<OverLayer> list = new ArrayList<OverLayer>();
		for (Layer l : this.mapSurfaceView.layers) {
			if ((l.getName() != null) && l.getName().equals(name)) {
				list.add((OverLayer) l);
			}
		}
		return list;
	}

	/**
	 * After a configuration change, the current center is passed to moveTo to redraw the map for
	 * the new orientation, keeping it in place.
	 */
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Point p = this.getCenter();
		this.moveTo(p);
	}

	public double getDistance(Point p1, Point p2) {
		return MapUtil.getInstance().CalLength(p1, p2);
	}
	
	/**
	 * 设置MapView 监听事件
	 * 
	 * @param listener
	 */
	public void setOnMapViewListener(OnMapViewListener listener) {
		mMapViewListener = listener;
	}

	/**
	 * 单击事件监听
	 * 
	 * @param listener
	 */
	public void setOnSingleTapListener(OnSingleTapListener listener) {
		onSingleTapListener = listener;
	}

	public OnSingleTapListener getOnSingleTapListener() {
		return onSingleTapListener;
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		onLongPressListener = listener;
	}

	public OnLongPressListener getOnLongPressListener() {
		return onLongPressListener;
	}

	public void setOnZoomListener(OnZoomListener listener) {

		onZoomListener = listener;
	}

	public OnZoomListener getOnZoomListener() {
		return onZoomListener;
	}

	public OnPanListener getOnPanListener() {
		return onPanListener;
	}

	public void setOnPanListener(OnPanListener panListener) {
		onPanListener = panListener;
	}

	/**
	 * 地图状态变化监听
	 * 
	 * @param listener
	 */
	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		onStatusChangedListener = listener;
	}

	

	/**
	 * While this flag is set, lifting a finger reports nothing to the pan listener.
	 */
	protected void beginMoveGeometry() {
		mMoveGeometry = true;
	}

	protected void endMoveGeometry() {
		mMoveGeometry = false;
	}

	/**
	 * Recenters through setCenter; the lock argument is not consulted.
	 */
	protected void centerAt(Point pt, boolean lock) {
		setCenter(pt);
	}

	/**
	 * Captures the area recorded at first layout, starting at the top-left corner.
	 */
	public void getMapCache() {
		this.mapGLSurfaceView.getBitmap(0, 0, mWidth, mHeight);
	}

	public void getMapCache(float x, float y, int width, int height) {
		this.mapGLSurfaceView.getBitmap(x, y, width, height);
	}

	/**
	 * 地图范围内的坐标值
	 * 
	 * @return 地图范围内的坐标值
	 */
	public Polygon getExtent() {
		Point point;
		Polygon polygon = new Polygon();
		//左上
		point = translateScreenToLonLat(0, 0);
		polygon.addPoint(new Point(point.getX(), point.getY()));
		//右上
		point = translateScreenToLonLat(mWidth, 0);
		polygon.addPoint(new Point(point.getX(), point.getY()));
		//右下
		point = translateScreenToLonLat(mWidth, mHeight);
		polygon.addPoint(new Point(point.getX(), point.getY()));
		//左下
		point = translateScreenToLonLat(0, mHeight);
		polygon.addPoint(new Point(point.getX(), point.getY()));
		return polygon;
	}

	/**
	 * 获取缩放级别
	 * 
	 * @return 缩放级别
	 */
	protected double getScale() {
		double scale = 0d;
		if (mInit) {
			scale = JNIMap.getScale(getMapId());
		} else {
			if (mScale == 0) {
				scale = (float) 10;
			} else {
				scale = mScale;
			}
		}
		return scale;
	}

	/**
	 * 设缩放级别
	 * 
	 * @param s
	 *            缩放级别
	 */
	protected void setScale(double s) {
		if (mInit) {
			setZoom((float) s);
		} else {
			mScale = (float) s;
		}
	}

	public boolean isLoaded() {
		return mInit;
	}

	/**
	 * 清空地图图层
	 */
	public void removeAll() {
		this.layers.clear();
		JNIMap.remove_all_graphics_layer(getMapId());
		int nNum = layers.size();
		for (int i = 0; i < nNum; i++) {
			Layer l = layers.get(i);

			if (l instanceof GraphicsLayer) {
				layers.remove(i);
			}
		}
	}

	/**
	 * Iterates backwards so a removal does not shift the indices still to be checked; only
	 * graphics layers with the id are dropped.
	 */
	public void removeLayer(int layerId) {
		JNIMap.remove_graphics_layer(getMapId(), layerId);
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i) instanceof GraphicsLayer && layers.get(i).getId() == layerId) {
				layers.remove(i);
			}
		}
	}

	/**
	 * Drops every Java entry with a matching id, whatever its type, and makes no native call,
	 * unlike removeLayer(int).
	 */
	protected void removeLayer(GraphicsLayer gl) {

		int nNum = layers.size();

		for (int i = nNum - 1; i >= 0; i--) {
			if (gl.getId() == layers.get(i).getId()) {
				layers.remove(i);
			}
		}
	}

	/**
	 * 以某点为地图中心，缩放地图
	 * 
	 * @param pt
	 *            某点
	 * @param factor
	 *            缩放级别
	 */
	protected void zoomTo(Point pt, float factor) {
		centerAt(pt, false);
		double sc = getScale();
		sc /= factor;
		setScale((float) sc);
	}

	/**
	 * Treats factor as a target level, not a multiplier; before init it is stored for onCreate.
	 */
	public void zoomToScale(Point pt, float factor) {
		centerAt(pt, false);
		if (mInit) {			
			setZoom(factor);			
		} else {
			mScale = factor;
		}
	}

	/**
	 * 获取地图分辨率
	 * 
	 * @return 地图分辨率
	 */
	protected double getResolution() {
		double ret = 0d;
		Point point = translateScreenToLonLat(0, 0);
		Point p1 = new Point(point.getX(), point.getY());
		point = translateScreenToLonLat(mWidth, 0);
		Point p2 = new Point(point.getX(), point.getY());
		double dist = getDistance(new Point(p1.getX(), p1.getY()), new Point(p2
				.getX(), p2.getY()));

		if (mWidth != 0) {
			ret = dist / mWidth;
		} else {
			ret = 0;
		}

		return ret;
	}

	/**
	 * 是否显示比例尺
	 * 
	 * @param on
	 *            true显示false不显示
	 */
	protected void showScaleControl(boolean on) {
		// Keeps this view's flag and the overlay surface's flag in step.
		mapSurfaceView.mScaleControlVisible = mShowScaleControl = on;
	}

	/**
	 * Runs inside the first non-empty onLayout, after native init, so the pending scale can be
	 * applied; a map-view listener set after that never receives onMapLoadFinish.
	 */
	private void onCreate() {

		if (mFirstCreate) {

			if (mScale == 0) {
				JNIMap.setScale(getMapId(), 10);
			} else {
				JNIMap.setScale(getMapId(), (int) mScale);
			}

			if (mMapViewListener != null) {
				mMapViewListener.onMapLoadFinish();
			}

			mFirstCreate = false;
		}
	}

	public void onPause() {
		JNIMap.pause_map(getMapId());
	}

	public void onResume() {
		JNIMap.resume_map(getMapId());
	}

	/**
	 * Deletes the native map, releases the overlay surface and clears the static callout, which
	 * every MapView shares.
	 */
	public void onDestory() {
		Log.e(TAG, "onDestory");
		JNIMap.delete_map(getMapId());
		mapSurfaceView.release();
		callout = null;
	}
	public boolean getCompassVisible() {
		return mCompassVisible;
	}

	public void setCompassVisible(boolean pVisible) {
		mCompassVisible = pVisible;
	}
	   protected String select_ext_poi(double lon, double lan)
	      {
	              return JNIMap.select_ext_poi(getMapId(), lon, lan);
	   }
	   protected void set_ext_poi_icon_info(int poi_main_type, String pImgPath)
	   {
	               JNIMap.set_ext_poi_icon_info(getMapId(), poi_main_type, pImgPath);
	   }

	   /**
	    * Every native call in this class is keyed by this id.
	    */
	   public int getMapId()
	   {
		   return this.mapGLSurfaceView.getMapId();
	   }

		protected void setExtBKDataDisplay(int nIndex, boolean bDisplay)
	      {
	              JNIMap.set_ext_bk_data_display(getMapId(), nIndex, bDisplay);
	      }
		 protected boolean getExtBKDataDisplay(int nIndex)
		  {
		             return JNIMap.get_ext_bk_data_display(getMapId(), nIndex);
		  }
		 protected void setExtTxDataDisplay(int nIndex, boolean bDisplay)
		  {
		              JNIMap.set_ext_tx_data_display(getMapId(), nIndex, bDisplay);
		  }
		  protected boolean getExtTxDataDisplay(int nIndex)
		  {
		              return JNIMap.get_ext_tx_data_display(getMapId(), nIndex);
		  }
		  protected void setExtBKColor(int nIndex, String colorValue)
		  {
		              JNIMap.set_ext_bk_color(getMapId(), nIndex, colorValue);
		  }
		  protected String select_ext_bk(double lon, double lan)
		  {
		              return JNIMap.select_ext_bk(getMapId(), lon, lan);
		  }

	public LonLatPoint translateScreen2LonLat(int x, int y) {
		return JNIMap.translate_screen_to_lonlat(getMapId(), x, y);
	}
	
	
	public Point translateScreenToLonLat(int x, int y) {
		LonLatPoint ll = translateScreen2LonLat(x, y);
		return new Point(ll.lon, ll.lat);
	}

	/**
	 * The native result carries screen x and y in LonLatPoint's lon and lat fields, so the
	 * returned Point holds pixels.
	 */
	public Point translateLonLatToScreen(Point geo) {
		LonLatPoint l = JNIMap.translate_lonlat_to_screen(getMapId(), geo
				.getX(), geo.getY());
		Point p = new Point(l.lon, l.lat);
		return p;
	}
	
	public MapLocationManager getMapLocationManager(){
		return mapLocationManager;
	}
	
	
	/**
	 * Recomputes the screen anchor of each popup that has a lon/lat; requestLayout leads to
	 * onLayout, which calls subViewsLayout to place them. A callout alone also forces a layout so
	 * it gets refreshed.
	 */
	protected void refreshOverLayerItems() {
        if (callout != null) {
        	this.requestLayout();
        }
		
		for (int i = 0; i < subViews.size(); i++) {
			ViewLayer subview = subViews.get(i);

			if (subview.getpLonLat() != null) {
				subview.setpCoodinate(translateLonLatToScreen(subview.getpLonLat()));
				this.requestLayout();
			}
		}
	}
	
	/**
	 * 布局subview
	 * 
	 */
	private void subViewsLayout() {

		if (callout != null) {
			callout.refresh();
		}
		
		for (int i = 0; i < subViews.size(); i++) {
			ViewLayer subview = subViews.get(i);

			View view = subview.getPopuView();
			Point p = subview.getpCoodinate();
			
			if (p!=null) {
				
				// Measured without constraints so each popup takes its preferred size, then laid
				// out with its bottom-center on the anchor: anchor (200,300) and size 80x40 give
				// left 160, top 260, right 240, bottom 300.
				view.measure(MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
						0, MeasureSpec.UNSPECIFIED));
				// get the width and height of the child
				int childWidth = view.getMeasuredWidth();
				int childHeight = view.getMeasuredHeight();

				view.layout((int) p.getX() - (childWidth) / 2, (int) p.getY()
						- childHeight, (int) p.getX() + (childWidth) / 2,
						(int) p.getY());

				view.bringToFront();
			}
		}
	}

	/**
	 * Creates the shared static callout on first use.
	 */
	public Callout getCallout() {

		if (callout == null) {
			callout = new Callout(this);
		}

		return callout;
	}
	
	
/**
 * *************************移动\指南针\缩放************************************
 */

	/**
	 * 以当前位置为地图中心
	 * 
	 * @param point
	 *            当前位置
	 */
	public void setCenter(Point point) {
		// Native code takes coordinates as integers scaled by one million and truncated: 116.5
		// becomes 116500000 and 39.25 becomes 39250000.
		int x = (int) (point.getX() * 1E6);
		int y = (int) (point.getY() * 1E6);
		JNIMap.setCenter(getMapId(), x, y);
		mapChanged();
		
	}
	
	/**
	 * 获取地图中心点
	 * 
	 * @return geopoint 地图中心点经纬度值
	 */
	public Point getCenter() {
		// Reverses the scaling in setCenter, so 116500000 reads back as 116.5; precision is
		// limited to one millionth.
		int x = JNIMap.getX(getMapId()); // mc,1e6
		int y = JNIMap.getY(getMapId()); // mc,1e6

		return new Point(x / 1e6, y / 1e6);

	}

	/**
	 * 缩放级别
	 * 
	 * @param level
	 *            级别
	 */
	public void setZoom(float level) {
		// Levels outside min..max are ignored without any callback. Inside the range the level is
		// rounded, so 12.5 gives 13 and 12.4 gives 12. Any running drag animation is stopped
		// first, and the zoom listener hears the center and level before and after the change.
		if (level > getMaxZoomLevel() || level < getMinZoomLevel()) {
			return;
		}
		
		mapController.animatedDraggingThread.stopAnimating();
		
		if (this.getOnZoomListener() != null) {
			double currentZoomLevel = getScale();
			this.getOnZoomListener().preAction(this.getCenter().getX(),
					this.getCenter().getY(), currentZoomLevel);
		}

		JNIMap.setScale(getMapId(), Math.round(level));
		
		if (this.getOnZoomListener() != null) {
			double currentZoomLevel = getScale();
			this.getOnZoomListener().postAction(this.getCenter().getX(),
					this.getCenter().getY(), currentZoomLevel);
		}

		mapChanged();
	}

	/**
	 * 获取级别
	 * 
	 * @return 级别
	 */
	public float getZoom() {
		return (float) JNIMap.getScale(getMapId());
	}

	/**
	 * 设置地图旋角，顺时针为正，单位为度
	 * 
	 * @param offset
	 *            旋转角度
	 */
	public void setRotation(int offset) {
		// Compares with the value last set through this method, not with the native angle that
		// getnRotation reads.
		if (offset == nRotate)
			return;

		nRotate = offset;
		JNIMap.setAngle(getMapId(), nRotate);
		mapChanged();

	}

	/**
	 * 获取旋角
	 * 
	 * @return 旋角
	 */
	public int getnRotation() {
		return JNIMap.getAngle(getMapId());
	}

	/**
	 * 设置俯角，单位为度
	 * 
	 * @param offset
	 *            俯角
	 */
	public void setOverlooking(int offset) {
		// Like setRotation, the skip test uses the last value set here, not the native angle from
		// getOverlooking.
		if (offset == nOverlook)
			return;
		nOverlook = offset;
		JNIMap.setAngleX(getMapId(), nOverlook);
		mapChanged();

	}

	/**
	 * 获取俯角
	 * 
	 * @return 俯角
	 */
	public int getOverlooking() {

		return JNIMap.getAngleX(getMapId());

	}

	/**
	 * Strict comparisons, so a level equal to the limit cannot go further.
	 */
	public boolean canZoomIn(int currentZoomLevel) {
		return currentZoomLevel < getMaxZoomLevel();
	}

	public boolean canZoomOut(int currentZoomLevel) {
		return currentZoomLevel > getMinZoomLevel();
	}

	/**
	 * 放大地图
	 * 
	 * @return
	 */
	public boolean zoomIn() {

		// Target is the current fractional level plus one, truncated and capped at max: 12.3 gives
		// 13 with a gap of 0.7, which animates, and 12.9 gives 13 with a gap of 0.1, which jumps
		// through setZoom. At max the gap is 0, so setZoom simply re-applies it. Returns true on
		// every path.
		double currentZoomLevel = JNIMap.get_cur_scale(getMapId());
		int _newZoomLevel = (int) (currentZoomLevel + 1.00);

		_newZoomLevel = (_newZoomLevel > getMaxZoomLevel() ? getMaxZoomLevel()
				: _newZoomLevel);

		if (Math.abs((double) _newZoomLevel - currentZoomLevel) <= 0.20) {
			setZoom((float) _newZoomLevel);
			return true;
		}else{
			if (getMapController().animatedDraggingThread != null) {

				getMapController().animatedDraggingThread.startZooming(currentZoomLevel,
						_newZoomLevel);


			}
		}

		return true;
	}

	/**
	 * 缩小地图
	 * 
	 * @return
	 */
	public boolean zoomOut() {

		// Target is the current level minus one, truncated and floored at min: 12.3 gives 11 and
		// animates over 1.3 levels, and at min the gap is 0, so setZoom re-applies the minimum.
		double currentZoomLevel = JNIMap.get_cur_scale(getMapId());
		int _newZoomLevel = (int) (currentZoomLevel - 1.00);

		_newZoomLevel = (_newZoomLevel < getMinZoomLevel() ? getMinZoomLevel()
				: _newZoomLevel);

		if (Math.abs((double) _newZoomLevel - currentZoomLevel) <= 0.20) {
			setZoom((float) _newZoomLevel);
			return true;
		}else{
			
			if (getMapController().animatedDraggingThread != null) {

				getMapController().animatedDraggingThread.startZooming(currentZoomLevel,
						_newZoomLevel);


			}
		}
		
	
		return true;
	}

	/**
	 * 缩放到指定级别
	 * 
	 * @param currentZoomLevel
	 */
	public void zoomTodScale(int currentZoomLevel) {
		// Caps the level at max, then applies it through setZoom, which ignores levels below the
		// minimum.
		double newcurrentZoomLevel = JNIMap.get_cur_scale(getMapId());
		if (currentZoomLevel > getMaxZoomLevel())
			currentZoomLevel = getMaxZoomLevel();

		if (Math.abs(currentZoomLevel - newcurrentZoomLevel) <= 0.20) {
			setZoom(currentZoomLevel);
		} else {
			setZoom(currentZoomLevel);
		}
	}

	/**
	 * Recenters on point only when the requested level differs from the current one by more than
	 * 0.2; otherwise point is not used.
	 */
	public void zoomTodScale(Point point, int currentZoomLevel) {
		double newcurrentZoomLevel = JNIMap.get_cur_scale(getMapId());
		if (currentZoomLevel > getMaxZoomLevel())
			currentZoomLevel = getMaxZoomLevel();

		if (Math.abs(currentZoomLevel - newcurrentZoomLevel) <= 0.20) {
			setZoom(currentZoomLevel);
		} else {
			setZoom(currentZoomLevel);
			setCenter(point);
		}
	}

	/**
	 * 移动地图
	 * 
	 * @param x
	 *            x轴
	 * @param y
	 *            y轴
	 */
	public void moveTo(double x, double y) {
		// The pixel offsets are truncated to int before they go to native code.
		JNIMap.move(getMapId(), (int) x, (int) y);
		mapChanged();
	}

	/**
	 * Example: center at screen (540,960) and point at (600,900) give an offset of (-60, 60).
	 */
	public void moveTo(Point point) {
		Point currentPoint = this.translateLonLatToScreen(getCenter());
		Point location = this.translateLonLatToScreen(point);
		// The difference between the center's and the point's screen positions is passed on as
		// the offset to move.
		moveTo((float) currentPoint.getX() - (float) location.getX(),(float) currentPoint.getY() - (float) location.getY());
	}

	/**
	 * 获取当前级别
	 * 
	 * @return
	 */
	protected double get_cur_scale() {
		return JNIMap.get_cur_scale(getMapId());
	}

	public int getMinZoomLevel() {
		return JNIMap.getMinScale(getMapId());
	}

	public int getMaxZoomLevel() {
		return JNIMap.getMaxScale(getMapId());
	}

	/**
	 * Satellite sets tilt 0 at once, 2D animates the tilt back to 0 unless it already reads 0 or
	 * 360, and 3D animates from 0 to -30 whatever the current tilt; every case ends with a redraw.
	 */
	public void setMapMode(int mode) {

		int currentAngleX = JNIMap.getAngleX(getMapId());
		mapMode = mode;
		switch (mode) {
		case MapView.LAYER_SATELLITE:
			setOverlooking(0);
			break;
		case MapView.LAYER_2D:
			if (currentAngleX != 0 && currentAngleX != 360) {
				if (getMapController().animatedDraggingThread != null) {

					getMapController().animatedDraggingThread
							.startOverlookingAnimation(currentAngleX, 0);

				}

			}
			break;
		case MapView.LAYER_3D:
			if (getMapController().animatedDraggingThread != null) {

				getMapController().animatedDraggingThread.startOverlookingAnimation(0,
						-30);

			}
			break;
		default:
			break;

		}
		mapChanged();
	}

	public int getMapMode() {
		return mapMode;
	}

	public boolean isRotationGesturesEnabled() {
		return bRotationGesturesEnabled;
	}

	public void setRotationGesturesEnabled(boolean bRotationGesturesEnabled) {
		this.bRotationGesturesEnabled = bRotationGesturesEnabled;
	}


	public void set_pix_to_mecartor_param(double dScale) {
		// Changes the factor that refreshMap compares, so the redraw this posts notifies the
		// status listener when the value differs.
		JNIMap.set_pix_to_mecartor_param(getMapId(), dScale);
		mapChanged();
	}

	/**
	 * Unlike most setters here, this does not post a redraw.
	 */
	public void setBaseMapLayerVisable(boolean bvisable) {

		JNIMap.set_vector_map_show(getMapId(), bvisable);
	}

	public boolean isbZoomGestureEnable() {
		return bZoomGestureEnable;
	}

	public void setbZoomGestureEnable(boolean bZoomGestureEnable) {
		this.bZoomGestureEnable = bZoomGestureEnable;
	}

	public boolean isbScrollGestureEnable() {
		return bScrollGestureEnable;
	}

	public void setbScrollGestureEnable(boolean bScrollGestureEnable) {
		this.bScrollGestureEnable = bScrollGestureEnable;
	}

	/**
	 * Copies the vertices into parallel x and y arrays for the native area call; an empty polygon
	 * passes zero-length arrays.
	 */
	public double getCalArea(Polygon polygon) {

		int nCount = polygon.getPointCount();
		double dX[] = new double[nCount];
		double dY[] = new double[nCount];
		for (int i = 0; i < nCount; i++) {
			dX[i] = polygon.getPoint(i).getX();
			dY[i] = polygon.getPoint(i).getY();
		}
		return JNIMap.get_cal_area(getMapId(), dX, dY, nCount);
	}
	
	

/**
 * Builds the graphics-layer id order with the given layer moved to the last position: ids [4,7,9]
 * with 7 raised become [4,9,7]. getLayers returns a copy, so the removal here leaves this view's
 * layer list unchanged.
 */
public void updateGraphicsLayerTop(GraphicsLayer graphicsLayer) {
	
	int nId = graphicsLayer.getId();
	List<GraphicsLayer> list = getLayers();

	int nNum = list.size();
	int[] ids = new int[nNum];
	
	for (int i = 0; i < nNum; i++) {
		if (nId == list.get(i).getId()) {
			list.remove(i);
			break;
		}
	}
	for (int i = 0; i < list.size(); i++) {
		ids[i] = list.get(i).getId();
	}
	ids[nNum - 1] = nId;
	JNIMap.change_graphics_layer_order(getMapId(), ids, nNum);
}
	
	 /**
	  * Returns false without a native call when the array length differs from the number of
	  * graphics layers.
	  */
	 public boolean changeGraphicsLayerOrder(int[] pLayerArray)
     {
		 int ll = pLayerArray.length;
		 int  l = getLayers().size();  
		 if (ll != l) {
			return false;
		 }
		return JNIMap.change_graphics_layer_order(getMapId(), pLayerArray, l);
     }
	 /**
	  * Passes the array to the same native ordering call with no length check.
	  */
	 public boolean changeTitleLayerOrder(int[] pLayerArray)
     {
		 int l = pLayerArray.length;
		return JNIMap.change_graphics_layer_order(getMapId(), pLayerArray, l);
     }
	 /**
	  * 授权认证的方法
	  * @param strCodes
	  * @return
	  */
	 public int autorize_map(String  strCodes)
	  {
	        // Static native call, not tied to this view's map id.
	        return JNIMap.autorize_map(strCodes);
	  }
	 /**
	  * 获取机器码
	  * @return
	  */
	  public String get_machine_code()
	  {
	              return JNIMap.get_machine_code();
	  }

	 /**
	  * For each file that native code counts under type 2, pairs its version object with its file
	  * name.
	  */
	 public java.util.List<DatVer> getAllDarV()
	  {
		  List<DatVer> l = new ArrayList<DatVer>();
	      int map_id = this.getMapId();
	      int type = JNIMap.get_map_file_count(map_id, 2);
	      for (int i = 0; i < type; i++) {
	    	  DatVer datVer = JNIMap.get_map_version(map_id, 2, i);
	    	  String strFileName = JNIMap.get_map_file_name(map_id, 2, i);
	    	  datVer.strName = strFileName;
	    	  l.add(datVer);
		}
	     return l;
	  }

	  public int addViewLayer(ViewLayer subview) {
		  // The anchor is computed at once, so getpLonLat must be non-null here;
		  // refreshOverLayerItems, by contrast, skips popups without one. The posted redraw then
		  // re-lays the popups.
		  subview.setpCoodinate(translateLonLatToScreen(subview.getpLonLat()));
		  subViews.add(subview);
		  addView(subview.getPopuView());
		  mapChanged();
		  return subview.getId();
		
	}

	/**
	 * Detaches every popup view from this group before clearing the list, so none stays on screen.
	 */
	public void  removeAllViewLayer(){
		int n = subViews.size();
		if (n==0) {
			return;
		}
		
		for (int i = 0; i < n; i++) {
			View  child = subViews.get(i).getPopuView();
			removeView(child);
		}
		subViews.clear();
	}
	
	/**
	 * Only the first popup with the id is removed.
	 */
	public void  removeViewLayerID(int id){
		int n = subViews.size();
		if (n==0) {
			return;
		}
		int index = -1;
		for (int i = 0; i < n; i++) {
			
			if (subViews.get(i).getId()==id) {
				View  child = subViews.get(i).getPopuView();
				removeView(child);
				index = i;
				break;
			}

		}
		if (index >= 0) {
			subViews.remove(index);
		}
		
	}
	
	 public boolean isGestureEnable() {
		return bGestureEnable;
	}
	 /**
		 * 设置移图是否可用
		 * 
		 * @param pGestureEnable
		 *            true 可用， false 不可用
		 */
	public void setGestureEnable(boolean pGestureEnable) {
		// When false, onTouchEvent consumes every touch without acting on it.
		bGestureEnable = pGestureEnable;
	}
	/**
	 * 获得矢量图状态
	 * 
	 * @return
	 */
	public boolean isGisDataShow() {
		return bGisDataShow;
	}
	/**
	 * 所有矢量数据 设置是否显示
	 * 
	 * @param bShow
	 * 
	 */
	public void setAllGisDataDisPlay(boolean bShow) {
		setGisAreaLayerAllDisplay(bShow);
		setGisLineLayerAllDisplay(bShow);
		setGisPointLayerAllDisplay(bShow);
		bGisDataShow = bShow;
	}

	private void setGisPointLayerDisplay(int layerIndex, boolean visibility) {
		JNIMap.set_gis_point_layer_display(getMapId(), layerIndex, visibility);
	}

	private void setGisLineLayerDisplay(int layerIndex, boolean visibility) {
		JNIMap.set_gis_line_layer_display(getMapId(), layerIndex, visibility);
	}

	private void setGisAreaLayerDisplay(int layerIndex, boolean visibility) {
		JNIMap.set_gis_area_layer_display(getMapId(), layerIndex, visibility);
	}

	private void setGisPointLayerAllDisplay(boolean visibility) {
		JNIMap.set_gis_point_layer_all_display(getMapId(), visibility);
	}

	private void setGisLineLayerAllDisplay(boolean visibility) {
		JNIMap.set_gis_line_layer_all_display(getMapId(), visibility);
	}

	private void setGisAreaLayerAllDisplay(boolean visibility) {
		JNIMap.set_gis_area_layer_all_display(getMapId(), visibility);
	}

	@SuppressWarnings("unused")
	private void getGisPointLayerDisplay(int layerIndex, boolean visibility) {
		JNIMap.get_gis_point_layer_display(getMapId(), layerIndex);
	}

	@SuppressWarnings("unused")
	private void getGisLineLayerDisplay(int layerIndex, boolean visibility) {
		JNIMap.get_gis_line_layer_display(getMapId(), layerIndex);
	}

	@SuppressWarnings("unused")
	private void getGisAreaLayerDisplay(int layerIndex, boolean visibility) {
		JNIMap.get_gis_area_layer_display(getMapId(), layerIndex);
	}

	/**
	 * 判断标签 返回标签所在图层和id号
	 * */
	public boolean identify_gis_lable(double dLongitude, double dLatitude,
			int toleranceX, int toleranceY, GisDataInfo gisDataInfo) {

		int[] id = JNIMap.identify_gis_label(getMapId(), dLongitude,
				dLatitude, toleranceX, toleranceY);

		if (id == null || id[0] == -1)
			return false;

		if (gisDataInfo == null) {
			gisDataInfo = new GisDataInfo(id[0], id[1]);
		} else {
			gisDataInfo.setM_nLayerIndex(id[0]);
			gisDataInfo.setM_nID(id[1]);
		}

		return true;

	}

	/**
	 * 判断线 返回线所在图层和id号
	 * */
	public boolean identify_gis_line(double dLongitude, double dLatitude,
			int toleranceX, int toleranceY, GisDataInfo gisDataInfo) {

		// Same result format and handling as identify_gis_lable.
		int[] id = JNIMap.identify_gis_line(getMapId(),
				dLongitude, dLatitude, toleranceX, toleranceY);

		if (id == null || id[0] == -1)
			return false;

		if (gisDataInfo == null) {
			gisDataInfo = new GisDataInfo(id[0], id[1]);
		} else {
			gisDataInfo.setM_nLayerIndex(id[0]);
			gisDataInfo.setM_nID(id[1]);
		}

		return true;

	}

	/**
	 * 判断面 返回面所在图层和id号
	 * */
	public boolean identify_gis_area(double dLongitude, double dLatitude,
			int tolerance, GisDataInfo gisDataInfo) {

		// Uses one tolerance instead of separate x and y values; the result is handled as in
		// identify_gis_lable.
		int[] id = JNIMap.identify_gis_area(getMapId(),
				dLongitude, dLatitude, tolerance);

		if (id == null || id[0] == -1)
			return false;

		if (gisDataInfo == null) {
			gisDataInfo = new GisDataInfo(id[0], id[1]);
		} else {
			gisDataInfo.setM_nLayerIndex(id[0]);
			gisDataInfo.setM_nID(id[1]);
		}

		return true;

	}

	/**
	 * 打开矢量数据DB
	 * */
	public boolean openGisDB(String strFilePath) {
		return JNIMap.open_gis_db(getMapId(), strFilePath);
	}

	/**
	 * 关闭矢量数据DB
	 * */
	public boolean closeGisDB() {
		return JNIMap.close_gis_db(getMapId());
	}

	/**
	 * 获取矢量数据库数据
	 * */
	public String getGisInfoFromDB(int layerIndex, int id, int column) {
		// Reads one column of one feature, addressed by layer index and id, from the GIS database
		// opened with openGisDB.
		return JNIMap.get_gis_info_from_db(this.getMapId(), layerIndex,
				id, column);
	}


	
	
}
