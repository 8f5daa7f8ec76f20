/*
 * Describes the tile map through one shared provider object that holds name, projection, zoom
 * range, bounds and resolution, and derives tile spans from these together with the view's zoom
 * level and the native resolution. getInstance replaces the static instance only when the name
 * matches PROVIDER_NAME_SHOWMAP, then binds it to the given view, so every call rebinds the shared
 * object. Each enum constant carries an int exposed through getValue.
 */
package cn.renmevik;

import android.graphics.RectF;

import net.elbedor.jni.JNIMap;

/**
 * 地图提供商类
 */
public class MapProvider {

    /**
     * Shared by all callers; the last view passed to getInstance is the one every caller sees.
     */
    private static MapProvider instance;
    /**
     * Mutable through setProviderName, and getInstance compares against its current value.
     */
    public static String PROVIDER_NAME_SHOWMAP = "ST_CHY";             //地图提供商名称
    public static final String PROVIDER_NAME_SHOWNAVI = "ShowNavi";    //导航提供商名称


    public enum ETileLayerType               //地图图层类型
    {
        ELTBEFOREBK(0), ELTBEFORETX(1), ELTBEFOREOVER(2);

        private final int value;

        private ETileLayerType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }
    }

    public enum ETileFormat                 //地图格式
    {
        ETFJPEG(0), ETFPNG(1);

        private final int value;

        private ETileFormat(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }
    }

    //////////////////////////////////////  常用 URL 地址 ///////////////////////////////////////////

    public static final String URL_TITLE_NCI        = "http://192.168.3.101/showmap/?mv=v1&hl=zh-CN";
    public static final String URL_TITLE_GUANGDONG  = "http://192.168.3.10/showmap/?mv=v8&hl=zh-CN";           //广东

    /////////////////////////////////////////////////////////////////////////////////////////////////


    protected static final int EARTH_LAT = 90;				    //地球纬度
    protected static final int EARTH_LON = 180;				    //地球经度
    protected static final int TILE_SIZE_256 = 256;             //地图的初级瓦片尺寸（正方形，大小相等）
    protected static final double RESOLUTION_MAX_LONLAT_256 = 1.40625;
    protected static final double RESOLUTION_MAX_MERCATOR_256 = 156543.0339;
    protected static final double EARTH_PERIMETER = 6378137 * 2 * Math.PI; // WGS84
    /**
     * Half of EARTH_PERIMETER.
     */
    protected static final double EARTH_PERIMETER_2 = 6378137 * Math.PI; // WGS84
    protected static final String COPYRIGHT_SHOWMAP = "版权所有:示例测绘机构(甲测资字：0000000)";

    protected String name;			    //地图提供商名称
    protected int projection;		    //投影类型
    protected int minZoomLevel;	        //最小层级
    protected int maxZoomLevel;		    //最大层级
    protected String copyright;		    //版权
    protected int tileSize;
    protected RectF mapBounds;          //地图的范围（矩型）
    protected double maxResolution;     //最大分辨率
    protected boolean isSatelliteOpen;  //是否为卫星地图

    protected MapView mapView;          //地图视图

    protected MapProvider() {}

    /**
     * 地图提供商实例创始
     */
    public static MapProvider getInstance(String _name, MapView _mapView)
    {
        if (_name.equals(PROVIDER_NAME_SHOWMAP))
        {
            instance = new MapProvider();
        }
        // When the name does not match, the previous instance is reused; with none created yet,
        // this line throws NullPointerException.
        instance.mapView = _mapView;
        return instance;
    }

    public String getName()
    {
        return name;
    }

    public int getProjection()
    {
        return projection;
    }

    public RectF getMapBounds()
    {
        return mapBounds;
    }

    public void setSatellite(boolean _isSatelliteOpen)
    {
        isSatelliteOpen = _isSatelliteOpen;
        // Needs getInstance to have bound a view first.
        this.mapView.refreshMap();
    }

    public boolean isSatellite()
    {
        return isSatelliteOpen;
    }

    protected double getMaxResolution()
    {
        return maxResolution;
    }

    protected int getMinZoomLevel()
    {
        return minZoomLevel;
    }

    protected void setMinZoomLevel(int mz)
    {
        minZoomLevel = mz;
    }

    protected int getMaxZoomLevel()
    {
        return maxZoomLevel;
    }

    protected void setMaxZoomLevel(int mz)
    {
        maxZoomLevel = mz;
    }

    protected double getMaxTileSpan()
    {
        return tileSize * getMaxResolution();
    }

    protected int getMaxTileNum()
    {
        // One tile at level 0, doubling per level. With tileSize 256 and maxResolution 2, the max
        // span is 512; at level 3 this is 8, and getTileSpan gives 64.
        return 1 << this.mapView.getZoomLevel();
    }

    protected double getTileSpan()
    {
        return getMaxTileSpan() / getMaxTileNum();
    }

    protected double getReslution()
    {
        // Read live from the native map, not from maxResolution.
        return JNIMap.get_pix_to_mecartor_param(this.mapView.getMapId());
    }

    protected double getPowZoom(float zoomLevel)
    {
        // A non-negative level within 0.05 above an integer uses a shift: 3.02 gives 8. Other
        // values use pow: 3.5 gives about 11.31, and -1 gives 0.5.
        return (zoomLevel >= 0) && ((zoomLevel - Math.floor(zoomLevel)) < 0.05f) ? 1 << ((int) zoomLevel) : Math
                .pow(2, zoomLevel);
    }

    public static void setProviderName(String name)
    {
        PROVIDER_NAME_SHOWMAP = name;
    }

    public String getCopyright()
    {
        return COPYRIGHT_SHOWMAP;
    }
}
