/*
 * Turns Android touch input into calls on a native map, and wraps many native map settings as thin
 * pass-through methods. Every native call takes the view's map id. A GestureDetector, fed through
 * MapExplorer, delivers down, scroll, tap, long-press and double-tap events to the inner
 * listeners. A MultiTouchSupport instance delivers pinch and rotation callbacks. The two paths
 * share state: ending a pinch sets isZoom, which the next qualifying scroll consumes, and onDown
 * stamps startDownTime, which dragToAnimate measures its throttle from.
 */
package cn.renmevik;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.renmevik.layer.GraphicsLayer;

import java.util.List;

import net.elbedor.LonLatPoint;
import net.elbedor.jni.JNIMap;

/**
 * 事件控制器
 * 响应地图的所有事件
 */
public class MapController {

    /**
     * Supplies the map id for every native call, and holds the listeners and flags that the
     * gesture handlers read.
     */
    private MapView mapView;				//当前的视图
    /**
     * Null until getMapProvider first runs.
     */
    private MapProvider mapProvider;        //地图提供商

    private GestureDetector gestureDetector;			//手势探测器

    public AnimateDraggingMapThread animatedDraggingThread;	//地图平移动画线程

    public boolean isMultiTouch = false;          //是否处于多点触摸
    public MultiTouchSupport multiTouchSupport;

    /**
     * Set when a pinch ends. The next scroll that passes the enable checks clears it and returns
     * true without moving the map.
     */
    private boolean isZoom = false;             // 是否是拨动放大缩小事件

    /**
     * Time of the last onDown or of the last native move sent; the 30 ms throttle in dragToAnimate
     * is measured from it.
     */
    private long startDownTime = 0;				//手势操作开始时间
    private long lastMsgTime = 0;				//上一条操作的时间

    public MapController(MapView view)
    {
        mapView = view;

        // mapIsAnimating still checks this field for null, because it is public and can be
        // replaced.
        animatedDraggingThread = new AnimateDraggingMapThread(view);

        //手势检测器
        this.gestureDetector = new GestureDetector(mapView.getContext(), new MapExplorer(new MapTileViewOnGestureListener()));
        // Long press is enabled so that onLongPress is delivered, and the double-tap listener
        // supplies zoomIn on double tap.
        this.gestureDetector.setOnDoubleTapListener(new MapTileViewOnDoubleTapListener());
        this.gestureDetector.setIsLongpressEnabled(true);

        //多点触摸支持器
        this.multiTouchSupport = new MultiTouchSupport(view.getContext(), new MapTileViewMultiTouchZoomListener());
    }

    protected MapProvider getMapProvider()
    {
        // getInstance only creates a provider when the name matches PROVIDER_NAME_SHOWMAP, and
        // that constant is the name passed here.
        if(mapProvider == null)
            mapProvider = MapProvider.getInstance(MapProvider.PROVIDER_NAME_SHOWMAP, mapView);
        return mapProvider;
    }

    protected GestureDetector getGestureDetector()
    {
        return gestureDetector;
    }

    protected MultiTouchSupport getMultiTouchSupport() {
        return multiTouchSupport;
    }

    public AnimateDraggingMapThread getAnimateDraggingMapThread()
    {
        return animatedDraggingThread;
    }

    protected boolean mapIsAnimating()
    {
        return animatedDraggingThread != null?animatedDraggingThread.isAnimating():false;
    }

    /**
     * 用于同步绘图的滑行效果
     */
    protected void dragToAnimate(final float pressX, final float pressY,
                                 final float releaseX, final float releaseY,
                                 final boolean mapMovable)
    {
        // 距上次移动超过30毫秒才通知底层移动
        if(((lastMsgTime = SystemClock.uptimeMillis()) - startDownTime) > 30L && mapMovable)
        {
            // Only the release position goes to the native side, cut to whole pixels. For example,
            // with startDownTime at 1000, a call at 1020 sends nothing, while a call at 1031 sends
            // the move and moves startDownTime to 1031.
            JNIMap.onMove(mapView.getMapId(), (int) releaseX, (int) releaseY);
            startDownTime = lastMsgTime;
        }
        // Runs on every call, including calls whose native move was throttled or not allowed.
        mapView.mapChanged();
    }

    protected double get_cur_scale()
    {
        return JNIMap.get_cur_scale(mapView.getMapId());
    }

    protected double get_pix_by_scale(double scale)
    {
        return JNIMap.get_pix_by_scale(mapView.getMapId(), scale);
    }

    protected void set_zooming_map(boolean state)
    {
        JNIMap.set_zooming_map(mapView.getMapId(), state);
    }

    protected int add_title_layer(String title, int nMapType, int nImageType)
    {
        // Forwards to the native add_tile_layer and returns its int result unchanged.
        return JNIMap.add_tile_layer(mapView.getMapId(), title, nMapType, nImageType);
    }

    protected void set_tile_layer_display(int pos, boolean display)
    {
        JNIMap.set_tile_layer_display(mapView.getMapId(), pos, display);
    }

    protected void remove_tile_layer(int pos)
    {
        JNIMap.remove_tile_layer(mapView.getMapId(), pos);
    }

    protected void remove_all_tile_layer()
    {
        JNIMap.remove_all_tile_layer(mapView.getMapId());
    }

    protected int get_map_config()
    {
        return JNIMap.get_map_config(mapView.getMapId());
    }

    protected void set_map_config(int config)
    {
        JNIMap.set_map_config(mapView.getMapId(), config);
    }

    protected boolean get_its_display()
    {
        return JNIMap.get_its_display(mapView.getMapId());
    }

    protected void set_its_display(boolean display)
    {
        JNIMap.set_its_display(mapView.getMapId(), display);
    }

    public void addVec() {
        // Each base-map method first calls del_tdt_all_layer and then adds its own layers;
        // addBlank stops after the delete.
        JNIMap.del_tdt_all_layer(mapView.getMapId());
        JNIMap.add_tdt_vec_layer(mapView.getMapId());
        JNIMap.add_tdt_cva_layer(mapView.getMapId());
    }

    public void addTer() {
        JNIMap.del_tdt_all_layer(mapView.getMapId());
        JNIMap.add_tdt_ter_layer(mapView.getMapId());
        JNIMap.add_tdt_cta_layer(mapView.getMapId());
    }

    public void addImg() {
        JNIMap.del_tdt_all_layer(mapView.getMapId());
        JNIMap.add_tdt_img_layer(mapView.getMapId());
    }

    public void addBlank() {
        JNIMap.del_tdt_all_layer(mapView.getMapId());
    }


    /**
     * 添加GIS数据（*.sqlite格式）的本地路径
     *
     * @param localRealPath  本地路径
     */
    public void addGisDataPath(String localRealPath){
        JNIMap.add_gis_data_path(mapView.getMapId(), localRealPath);
    }

    /**
     * 删除GIS数据（*.sqlite格式）的本地路径
     *
     * @param localRealPath  本地路径
     */
    public void removeGisDataPath(String localRealPath){
        JNIMap.remove_gis_data_path(mapView.getMapId(), localRealPath);
    }



    /**
     * 多点触摸监听器内部类
     */
    private class MapTileViewMultiTouchZoomListener implements MultiTouchSupport.MultiTouchZoomListener {
        /**
         * Ratio read when the pinch starts; each zoom step is computed from this value, not from
         * the latest ratio.
         */
        private double initPixToMecartor;
        private double minPixToMecartor, maxPixToMecartor;
        /**
         * Read only in onRotateStart, and only when rotation gestures are enabled; otherwise it
         * keeps its last value.
         */
        private int initialMultiTouchAngle;

        @Override
        public void onZoomStarted(float distance, PointF viewportPoint)
        {
            initPixToMecartor = JNIMap.get_pix_to_mecartor_param(mapView.getMapId());

            minPixToMecartor = JNIMap.get_min_pix_to_mecartor(mapView.getMapId());
            maxPixToMecartor = JNIMap.get_max_pix_to_mecarotr(mapView.getMapId());
        }

        @Override
        public void onZooming(float distance, float relativeToStart) {
            if (!mapView.isbZoomGestureEnable()) return;
            // Spreading the fingers makes relativeToStart larger and the ratio smaller. For
            // example, a start ratio of 10 with relativeToStart 2 gives 5.
            double zoomFactor = initPixToMecartor / relativeToStart;
            // A factor outside the range is dropped, not clamped, so the map stays at its last
            // accepted ratio. With a maximum of 20 and a start ratio of 10, relativeToStart 0.4
            // gives 25, and that step is ignored.
            if (zoomFactor < minPixToMecartor || zoomFactor > maxPixToMecartor) return;

            // The listener is called before the change and after it.
            if(mapView.getOnZoomListener() != null)
                mapView.getOnZoomListener().preAction(mapView.getCenter().getX(), mapView.getCenter().getY(), mapView.getScale());

            mapView.set_pix_to_mecartor_param(zoomFactor);
            // Layers are hidden during a pinch and shown again when it ends, in onRotateEnd.
            mapView.layerVisible = false;
            // Layers stay hidden until onRotateEnd or onRotateStart sets layerVisible back to
            // true.
            mapView.mapChanged();

            if(mapView.getOnZoomListener() != null)
                mapView.getOnZoomListener().postAction(mapView.getCenter().getX(), mapView.getCenter().getY(), mapView.getScale());
        }

        @Override
        public void onZoomEnded(float distance, float relativeToStart)
        {
            // Lets the next scroll swallow the movement of the finger left on screen after the
            // pinch.
            isZoom = true;
        }

        @Override
        public void onGestureInit(float pX1, float pY1, float pX2, float pY2) {
            // No method of this class sets it back to false.
            isMultiTouch = true;
        }

        @Override
        public void onRotating(int angle) {
            // The map turns only when rotation is enabled, but the layers below are told the angle
            // either way. Java's % keeps the sign: a start angle of 350 plus 20 gives 10, and 10
            // plus -30 gives -20.
            if (mapView.isRotationGesturesEnabled())
                mapView.setRotation(((initialMultiTouchAngle + angle) % 360));

            List<GraphicsLayer> layers = mapView.getLayers();
            for (int i = 0; i < layers.size(); i++) {
                layers.get(i).onRotate(((initialMultiTouchAngle + angle) % 360));
            }
        }

        @Override
        public void onRotateStart(int angle) {
            if (mapView.isRotationGesturesEnabled())
            {
                mapView.layerVisible = true;
                initialMultiTouchAngle = JNIMap.getAngle(mapView.getMapId());
            }
        }

        @Override
        public void onRotateEnd(int angle) {
            // Restores the layers hidden in onZooming and redraws.
            mapView.layerVisible = true;
            mapView.mapChanged();
        }
    }

    /**
     * 手势探测器监听器
     */
    private class MapTileViewOnGestureListener implements GestureDetector.OnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent event)
        {
            LonLatPoint lldown = mapView.translateScreen2LonLat((int) event.getX(), (int) event.getY());
            // The press is reported only while no geometry is being moved.
            if(!mapView.mMoveGeometry && mapView.getOnPanListener() != null)
                mapView.getOnPanListener().prePointerDown(lldown.getLon(), lldown.getLat());

            // Restarts the throttle clock, so a scroll within 30 ms of the press sends no native
            // move.
            startDownTime = SystemClock.uptimeMillis();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event)
        {
            if (mapView.getOnLongPressListener() != null)
            {
                LonLatPoint ll1 = mapView.translateScreen2LonLat((int) event.getX(), (int) event.getY());
                mapView.getOnLongPressListener().onLongPress(ll1.getLon(), ll1.getLat());
            }
        }

        @Override
        public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
        {
            // Flings are reported as handled but do not move the map.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent arg0)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            LonLatPoint ll = mapView.translateScreen2LonLat((int) event.getX(), (int) event.getY());

            double lon = ll.getLon();
            double lat = ll.getLat();

            if(!mapView.mMoveGeometry && mapView.getOnSingleTapListener() != null)
            {
                boolean isTap = false;
                List<GraphicsLayer> layers = mapView.getLayers();
                int size = layers.size();
                for (int i = 0; i < size; i++)
                {
                    GraphicsLayer graphicsLayer = layers.get(i);
                    int gid = graphicsLayer.getGraphic(lon, lat);
                    // The first layer, in list order, that returns a positive id wins; zero or a
                    // negative id counts as no hit on that layer.
                    if (gid > 0)
                    {
                        //标记元素被点击，返回是否已处理
                        isTap = mapView.getOnSingleTapListener().onTapGraphic(gid, graphicsLayer);
                        break;
                    }
                }
                // Falls back to a plain map tap when no graphic was hit, or when onTapGraphic
                // returned false.
                if(!isTap)
                {
                    //地图被点击
                    mapView.getOnSingleTapListener().onSingleTap(lon, lat);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent evt1, MotionEvent evt2, float distanceX, float distanceY)
        {
            // ll1 is where the scroll began (the down event), and ll2 is the current pointer.
            LonLatPoint ll1 = mapView.translateScreen2LonLat((int) evt1.getX(), (int) evt1.getY());
            LonLatPoint ll2 = mapView.translateScreen2LonLat((int) evt2.getX(), (int) evt2.getY());
            // Scrolling moves the map only when it is enabled, MultiTouchSupport reports a scroll,
            // and no geometry is being moved.
            if (mapView.isbScrollGestureEnable() && multiTouchSupport.isScroll && !mapView.mMoveGeometry)
            {
                if(mapView.getOnPanListener() != null)
                    mapView.getOnPanListener().prePointerMove(ll1.getLon(), ll1.getLat(), ll2.getLon(), ll2.getLat());
                if (isZoom) {
                    isZoom = false;
                    return true;
                }
                // Adding the scroll distance rebuilds the previous position. If the finger went
                // from x 100 to 90, distanceX is 10, so the press point is 100 and the release
                // point is 90.
                dragToAnimate(evt2.getX() + distanceX, evt2.getY() + distanceY, evt2.getX(), evt2.getY(), true);
                if(mapView.getOnPanListener() != null)
                    mapView.getOnPanListener().postPointerMove(ll1.getLon(), ll1.getLat(), ll2.getLon(), ll2.getLat());
            }
            return true;
        }
    }

    /**
     * 双击监听器
     */
    private class MapTileViewOnDoubleTapListener implements GestureDetector.OnDoubleTapListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            // zoomIn runs only while the scale lies between the minimum and maximum zoom levels,
            // inclusive.
            if(!mapView.mMoveGeometry
                    && mapView.getScale() <= mapView.getMaxZoomLevel() && mapView.getScale() >= mapView.getMinZoomLevel())
                mapView.zoomIn();

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event)
        {
            // Returning false leaves the events inside a double tap unhandled here.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            // Single taps are handled in onSingleTapUp, so the confirmed callback does nothing.
            return false;
        }
    }
}
