/*
 * Shows the device's current position on a map. initView selects the map provider, wires the back
 * button, configures the Baidu location client and starts it. Each fix reaches the registered
 * listener, which either plots a marker plus an address line through addLocationIcon or shows a
 * toast for the listed failure codes. Markers go on one lazily created graphics layer that is
 * cleared before each new marker, so only the latest fix shows. The lifecycle overrides forward
 * pause, resume and destroy to the map view and stop the client when the screen is left.
 */
package cn.sh.ideal.activity.appealsubmit;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.renmevik.MapProvider;
import cn.renmevik.MapView;
import cn.renmevik.geometry.Point;
import cn.renmevik.layer.Graphic;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.symbol.PictureMarkerSymbol;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import smi.sh.cn.CoordTransform.CoordTransform;

public class MapActivity extends EasyBaseAct {

    /**
     * Created in initLocation; showLocationIcon dereferences it, so initLocation must run first.
     */
    public LocationClient mLocationClient;

    private MapView mapView;
    /**
     * Stays null until the first fix is plotted; removeLocationIcon checks for that.
     */
    private GraphicsLayer graphicsLayerLocation;
    private TextView tv_result;


    @Override
    public int bindLayout() {
        return R.layout.activity_map;
    }

    @Override
    public void initView(View view) {

        // Selects the map provider by name before the map view is looked up and used.
        MapProvider.setProviderName("RENMEVIKMap");

        mapView = (MapView) findViewById(R.id.mapview);
        tv_result = (TextView) findViewById(R.id.tv_result);

        //返回
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationClient != null){
                    // Stops location updates before closing, so no further fixes are delivered to
                    // a finishing screen.
                    mLocationClient.stop();
                }
                finish();
            }
        });

        // This order matters: showLocationIcon calls start on the client that initLocation
        // creates.
        initLocation();
        showLocationIcon(true);

    }

    /**
     * 设置定位图标是否可见
     * @param visible
     */
    public void showLocationIcon(boolean visible){
        if (visible){
            mLocationClient.start();
        }else {
            // Hiding does two things: it stops updates and it clears the marker layer.
            mLocationClient.stop();
            removeLocationIcon();
        }
    }

    /**
     * 百度地图定位
     */
    private void initLocation(){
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
                // Result codes not listed here fall through with no action, leaving the marker and
                // the address line as they were.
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
                        Toast.makeText(MapActivity.this, getString(R.string.serverfailed), Toast.LENGTH_SHORT).show();
                        break;

                    case BDLocation.TypeNetWorkException://63: 网络异常，请检查网络是否通畅
                        Toast.makeText(MapActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
                        break;

                    case BDLocation.TypeOffLineLocationFail://67: 离线定位失败
                        Toast.makeText(MapActivity.this, getString(R.string.lixianshibai), Toast.LENGTH_SHORT).show();
                        break;

                   //0: 定位失败
                    case 0:
                        Toast.makeText(MapActivity.this, getString(R.string.locatefailed), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }

    /**
     * 添加定位图标
     */
    public void addLocationIcon(BDLocation location,double x, double y){
        //详细地址信息
        String addrStr;
        //区域
        String district;
        //街道信息
        String street;
        //街道号码
        String streetNumber;
        //省
        String province;
        //城市
        String city;

        addrStr = location.getAddrStr();
        city = location.getCity();
        district = location.getDistrict();
        province = location.getProvince();
        street = location.getStreet();
        streetNumber = location.getStreetNumber();

        // The address line is shown only when the fix carries an address string; otherwise it is
        // hidden.
        if (addrStr != null)
        {
            String temp = "";
            // When province and city match, the province is left out so it is not printed twice.
            // For example, province "X" and city "X" give X + district + street + number.
            if (province.equals(city)){
                temp = city + district + street + streetNumber;
            }else {
                temp = province + city + district + street + streetNumber;
            }
            tv_result.setVisibility(View.VISIBLE);
            tv_result.setText(getString(R.string.localaddr) + temp);
        }else {
            tv_result.setVisibility(View.GONE);
        }

        /**
         * 转换地图
         */
        double[] latLong = CoordTransform.Baidu2WGS84(x, y);
        // Index 0 of the converted pair becomes x and index 1 becomes y. This follows the
        // longitude, latitude order the listener passes in.
        double x1 = latLong[0];
        double y1 = latLong[1];
        Point mobilePoint = new Point(x1, y1);

        //初始化图层
        if (graphicsLayerLocation == null) {
            // The layer is created and added to the map once, on the first fix; later fixes reuse
            // it.
            graphicsLayerLocation = new GraphicsLayer(mapView);
            mapView.addLayer(graphicsLayerLocation);
        }

        //加载图片
        Drawable drawable = getResources().getDrawable(R.drawable.nav_turn_via_1_s);
        // Clearing before adding keeps exactly one marker, for the most recent fix.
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
    public void removeLocationIcon(){
        //尚未定位成功时图层还未创建
        if (graphicsLayerLocation != null) {
            graphicsLayerLocation.removeAll();
        }
    }

    @Override
    public void onDestroy() {
        // Location updates stop and the marker is cleared before the map view is destroyed, and
        // super.onDestroy runs last.
        showLocationIcon(false);
        if (mLocationClient != null){
            mLocationClient.stop();
        }

        if (mapView != null){
            mapView.onDestory();
        }


        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The map view is told of the pause before the base class handles it; the null check skips
        // this when no view was found.
        if (mapView != null){
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The map view resumes before the base class handles it, mirroring onPause.
        if (mapView != null){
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
