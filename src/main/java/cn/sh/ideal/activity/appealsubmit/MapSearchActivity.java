/*
 * Offers a map screen that searches a local data file, plots the hits and shows the device's
 * position. onCreate selects the map provider, sets the layout and starts the location client.
 * initSearch then wires the back button, the search box and tap handling. A submitted query clears
 * the result layer, turns each JSON result string into a point graphic via grapgicFromJson, and
 * fits the view around all result points. Tapping a result opens a callout listing its attributes,
 * while a tap that finds no map label closes it. Location fixes go to addLocationIcon, which keeps
 * one marker on its own layer, and the lifecycle overrides forward to the map view.
 */
package cn.sh.ideal.activity.appealsubmit;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.renmevik.Callout;
import cn.renmevik.GisDataInfo;
import cn.renmevik.MapProvider;
import cn.renmevik.MapUtil;
import cn.renmevik.MapView;
import cn.renmevik.event.OnSingleTapListener;
import cn.renmevik.geometry.Point;
import cn.renmevik.layer.Graphic;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.search.MapSearch;
import cn.renmevik.symbol.PictureMarkerSymbol;
import cn.renmevik.symbol.Symbol;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import smi.sh.cn.CoordTransform.CoordTransform;

public class MapSearchActivity extends Activity {

    private MapView mapView;
    /**
     * Built in initSearch over a data.sqlite file in external storage; search returns one JSON
     * string per hit.
     */
    private MapSearch mapSearch;
    /**
     * Holds search results only; onTapGraphic compares against it to tell result taps from taps on
     * other layers.
     */
    private GraphicsLayer graphicsLayerSearch;
    private SearchView search;

    public LocationClient mLocationClient;
    /**
     * Stays null until the first fix is plotted; removeLocationIcon checks for that.
     */
    private GraphicsLayer graphicsLayerLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider name is set before the layout that holds the map view is inflated.
        MapProvider.setProviderName("RENMEVIKMap");
        setContentView(R.layout.activity_map_search);

        // initLocation must run before showLocationIcon, which starts the client that initLocation
        // creates.
        initLocation();
        showLocationIcon(true);
        //加载地图
        initSearch();
    }

    /**
     * 初始化查询API
     */
    private void initSearch() {

        //返回
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationClient != null) {
                    mLocationClient.stop();
                }
                finish();
            }
        });

        //加载地图
        mapView = (MapView) findViewById(R.id.mapview);
        //新建查询API
        mapSearch = new MapSearch(mapView, Environment.getExternalStorageDirectory() + "/RENMEVIKMap/" + "data.sqlite");
        new File(Environment.getExternalStorageDirectory() + "/RENMEVIKMap/" + "data.sqlite");


                //初始化结果图层
                graphicsLayerSearch = new GraphicsLayer(mapView);
                // Added to the map once here; later searches only clear and refill it.
                mapView.addLayer(graphicsLayerSearch);

                search = (SearchView) findViewById(R.id.search_view);
                //绑定

                search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Previous results are cleared first, so each submit shows only the hits
                        // for the current query.
                        graphicsLayerSearch.removeAll();
                        List<String> gisData = mapSearch.search(query);
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_track_map_bar);
                        PictureMarkerSymbol pointSymbol = new PictureMarkerSymbol(drawable);
                        List<Point> points = new ArrayList<Point>();
                        // Each result string becomes one graphic with the shared marker symbol.
                        // Only Point geometries are collected, and they are used to fit the view.
                        for (String str : gisData) {
                            Graphic graphic = grapgicFromJson(str, pointSymbol);
                            graphicsLayerSearch.addGraphic(graphic);
                            //收集点坐标
                            if (Point.class.isInstance(graphic.getGeometry())) {
                                points.add((Point) graphic.getGeometry());
                            }
                        }

                        // Fitting runs only when at least one graphic was added; an empty search
                        // leaves the view where it was.
                        if (graphicsLayerSearch.getNumberOfGraphics() > 0) {
                            double d = 10;
                            String list = MapUtil.getScaleAndCenterList(points,
                                    mapView.getWidth(),
                                    mapView.getHeight());
                            // The helper's result is read as three comma-separated numbers: scale,
                            // then center x, then center y.
                            String[] temp = list.split(",");

                            double scale = Double.valueOf(temp[0]);
                            double x = Double.valueOf(temp[1]);
                            double y = Double.valueOf(temp[2]);
                            // If any of the three is zero, the view is left unchanged. Otherwise
                            // the map is centered on (x, y) and the scale, multiplied by d (10),
                            // is applied.
                            if (scale != 0 && x != 0 && y != 0) {
                                mapView.setCenter(new Point(x, y));
                                mapView.set_pix_to_mecartor_param(scale * d);
                            }
                        }
                        // Returning true marks the submit as handled by this listener, so the
                        // SearchView takes no default action.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false leaves text changes to the SearchView's default
                        // handling, so no search runs while the user types.
                        return false;
                    }
                });

        mapView.setOnSingleTapListener(new OnSingleTapListener() {

            @Override
            public void onSingleTap(double x, double y) {
                GisDataInfo gisDataInfo = new GisDataInfo();
                // A tap that identifies no map label closes any open callout.
                if (!mapView.identify_gis_lable(x, y, -1, 10, gisDataInfo)) {
                    mapView.getCallout().dismiss();
                }
            }

            @Override
            public boolean onTapGraphic(int graphicId, GraphicsLayer graphicsLayer) {
                // Only taps on the search layer open a callout and are consumed. Returning false
                // leaves taps on other layers unhandled here.
                if (graphicsLayer.equals(graphicsLayerSearch)) {
                    Graphic graphic = graphicsLayer.getGraphic(graphicId);
                    selectGraphic(graphic);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 字符串转图层
     */
    private Graphic grapgicFromJson(String gisJson, Symbol pointSymbol) {
        // Input is a JSON array of objects. An object with a "pt" key supplies the coordinates.
        // Every entry of the other objects is copied into the attribute map, with each value
        // stored as its JSON text, so string values keep their quotes.
        JsonParser jparser = new JsonParser();
        JsonArray array = (JsonArray) jparser.parse(gisJson);
        Map<String, String> map = new HashMap<String, String>();
        // x and y stay 0 when no object has "pt", so such a result is placed at (0, 0).
        double x = 0, y = 0;
        for (Iterator<JsonElement> iterator = array.iterator(); iterator
                .hasNext();) {
            JsonElement jsonElement = iterator.next();
            JsonObject object = (JsonObject) jsonElement;
            if (object.has("pt")) {
                // Each entry of the pt object is parsed as a JSON array holding one "x,y" string.
                // If there are several entries, the last one wins.
                for (Entry<String, JsonElement> entry : object.entrySet()) {
                    JsonArray geoData = (JsonArray) jparser.parse(entry
                            .getValue().toString());
                    String points = geoData.getAsString();
                    String[] t = points.split(",");

                    double gcjX = Double.valueOf(t[0]);
                    double gcjY = Double.valueOf(t[1]);

                    // Stored coordinates are scaled by one million. For example,
                    // "121500000,31200000" gives x 121.5 and y 31.2.
                    x = gcjX/1000000;
                    y = gcjY/1000000;
                }
                // The pt object itself is kept out of the attributes.
                continue;
            }
            for (Entry<String, JsonElement> entry : object.entrySet()) {
                map.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return new Graphic(new Point(x, y), pointSymbol, map);
    }

    private void selectGraphic(Graphic graphic) {
        // The callout shows the attribute map's toString in a TextView 300 pixels wide, anchored
        // at the graphic's point. The cast holds for graphics built by grapgicFromJson, which
        // always carry a Point.
        Callout callout = mapView.getCallout();
        TextView textTag = new TextView(this);
        textTag.setWidth(300);
        textTag.setText(graphic.getAttributes().toString());
        callout.setConent(textTag);
        callout.setCoordinate((Point) graphic.getGeometry());
        callout.refresh();
    }

    /**
     * 设置定位图标是否可见
     *
     * @param visible
     */
    public void showLocationIcon(boolean visible) {
        // Requires initLocation to have run, since mLocationClient is created there.
        if (visible) {
            mLocationClient.start();
        } else {
            mLocationClient.stop();
            removeLocationIcon();
        }
    }

    /**
     * 百度地图定位
     */
    private void initLocation() {
        //实例化
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        //gps高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //打开GPS
        option.setOpenGps(true);
        //设置坐标类型
        option.setCoorType("gcj02");

        //设置是否需要地址信息，默认为无地址,都要，所以true
        option.setIsNeedAddress(true);

        // Options are applied before the listener is registered and before start is called in
        // showLocationIcon.
        mLocationClient.setLocOption(option);

        //注册定位监听器
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                int locType = location.getLocType();
                // Codes not listed here are ignored, leaving any existing marker in place.
                switch (locType) {

                    case BDLocation.TypeGpsLocation://61: GPS定位结果
                    case BDLocation.TypeNetWorkLocation://161: 网络定位结果
                        addLocationIcon(location, location.getLongitude(), location.getLatitude());
                        break;

                    case 66://66: 离线定位结果
                    case 68://68: 网络连接失败时，查找本地离线定位时对应的返回结果

                        addLocationIcon(location, location.getLongitude(), location.getLatitude());
                        break;

                    case BDLocation.TypeServerError://167: 服务端定位失败
                        Toast.makeText(MapSearchActivity.this, getString(R.string.serverfailed), Toast.LENGTH_SHORT).show();
                        break;

                    case BDLocation.TypeNetWorkException://63: 网络异常，请检查网络是否通畅
                        Toast.makeText(MapSearchActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
                        break;

                    case BDLocation.TypeOffLineLocationFail://67: 离线定位失败
                        Toast.makeText(MapSearchActivity.this, getString(R.string.lixianshibai), Toast.LENGTH_SHORT).show();
                        break;

                    //0: 定位失败
                    case 0:
                        Toast.makeText(MapSearchActivity.this, getString(R.string.locatefailed), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }

    /**
     * 添加定位图标
     */
    public void addLocationIcon(BDLocation location, double x, double y) {

        /**
         * 转换地图
         */
        double[] latLong = CoordTransform.Baidu2WGS84(x, y);
        // Index 0 of the converted pair becomes x and index 1 becomes y, following the longitude,
        // latitude order of the arguments.
        double x1 = latLong[0];
        double y1 = latLong[1];
        Point mobilePoint = new Point(x1, y1);

        //初始化图层
        if (graphicsLayerLocation == null) {
            // Created and added to the map on the first fix only; later fixes reuse this layer.
            graphicsLayerLocation = new GraphicsLayer(mapView);
            mapView.addLayer(graphicsLayerLocation);
        }

        //加载图片
        Drawable drawable = getResources().getDrawable(R.drawable.nav_turn_via_1_s);
        // Clearing first keeps a single marker, for the latest fix.
        graphicsLayerLocation.removeAll();
        PictureMarkerSymbol imageLocation = new PictureMarkerSymbol(drawable);
        Graphic clickLocation = new Graphic(mobilePoint, imageLocation);
        graphicsLayerLocation.addGraphic(clickLocation);
        //跳转
        mapView.zoomTodScale(mobilePoint, 15);
    }

    /**
     * 去除地图上的定位图标
     */
    public void removeLocationIcon() {
        //尚未定位成功时图层还未创建
        if (graphicsLayerLocation != null) {
            graphicsLayerLocation.removeAll();
        }
    }

    @Override
    public void onDestroy() {
        // Location updates stop and the marker is cleared before the map view is destroyed, and
        // the base class runs last.
        showLocationIcon(false);
        if (mLocationClient != null) {
            mLocationClient.stop();
        }

        if (mapView != null) {
            mapView.onDestory();
        }


        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The map view pauses before the base class handles onPause; the null check skips this
        // when no view exists yet.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The map view resumes before the base class handles onResume, mirroring onPause.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back also stops location updates before the default handling closes the screen.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onBackPressed();
    }


}
