/*
 * Wraps the platform LocationManager to deliver position fixes to one MapLocationListener, and
 * converts coordinates through an HTTP service. setLocationInfo has to run first. It obtains the
 * LocationManager, picks a provider, pushes the last known fix to the listener and registers the
 * inner LocationListener, whose callbacks forward fixes the same way. removeLocationUpdates undoes
 * that registration. The two decodeGeoPoint overloads fill a URL template with a coordinate pair,
 * read the first row of the XML reply and write the scaled integers back into the argument.
 * MockGpsProvider is a background task that replays comma-separated points into a test provider
 * and records in an outer field how far it got.
 */
package cn.renmevik.location;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.renmevik.geometry.Point;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 地图定位管理.
 */
public class MapLocationManager {
    /**
     * URL template: decodeGeoPoint replaces the #x# and #y# markers with longitude and latitude
     * (or X and Y) before sending the request.
     */
    protected static final String LONLAT_DECODE_SERVER = "http://203.0.113.10:6009/jw/jw2.tfs?posx=#x#&posy=#y#";
    private Context mContext;
    /**
     * Values for the locationWay argument of setLocationInfo; any other value matches no case and
     * has no effect.
     */
    public static final int LOCATION_PROVIDER_GPS = 1;
    private static final int LOCATION_PROVIDER_CID = 2;
    /**
     * Chosen by setLocationInfo and read again by getLocationByGps, so it stays null until
     * setLocationInfo has taken the GPS branch with GPS enabled.
     */
    private String bestProvider;
    private String TAG="location";
    /**
     * Assigned only in the GPS branch of setLocationInfo, so isGSPEnable and getLocationByGps need
     * that call first; removeLocationUpdates checks it for null.
     */
    private LocationManager locationManager;
    /**
     * The only receiver of fixes. It may be null, and every forwarding path checks it before
     * calling. Set it before setLocationInfo to receive the initial last known location.
     */
    private MapLocationListener mapLocationListener;
    /**
     * Position in the mock point list to resume from. onProgressUpdate writes it on the UI thread,
     * and doInBackground reads it to skip points already sent.
     */
    private Integer mMockGpsProviderIndex=0;// 模拟gps位置数组下标

    /**
     * 构造方法.
     *
     * @param mContext 上下文
     */
    public MapLocationManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 监听gps与定位状态的变化.
     */
    private LocationListener locationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        // Provider被enable时触发此函数，比如GPS被打开

        public void onProviderEnabled(String provider) {
            // The newly enabled provider may have no cached fix, so null can be forwarded, which
            // the listener contract allows.
            Location location = locationManager.getLastKnownLocation(provider);
            if (mapLocationListener != null) {
                mapLocationListener.onLocationChanged(location);
            }
        }

        // Provider被disable时触发此函数，比如GPS被关闭

        public void onProviderDisabled(String provider) {

        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
            if (mapLocationListener != null) {
                mapLocationListener.onLocationChanged(location);
            }
        }

    };

    /**
     * 监听状态变化.
     */
    private GpsStatus.Listener listener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            // Start and stop events are only logged; no event from this listener reaches
            // mapLocationListener.
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED: {// 定位启动
                    Log.i(TAG, "定位启动");
                }
                break;

                case GpsStatus.GPS_EVENT_STOPPED: {
                    // 定位结束
                    Log.i(TAG, "定位结束");
                }
                break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                    // 卫星状态改变
                    GpsStatus status = locationManager.getGpsStatus(null);
                    int maxSatellites = status.getMaxSatellites();

                    Iterator<GpsSatellite> it = status.getSatellites().iterator();
                    int count = 0;
                    while (it.hasNext() && count <= maxSatellites) {
                        count++;
                    }

                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置定位监听.
     *
     * @param locationWay 定位方式：1 GPS定位，2 基站定位
     */
    public void setLocationInfo(int locationWay) {
        switch (locationWay) {
            case LOCATION_PROVIDER_GPS:
                // Gps定位方式
                // 获得当前的位置提供者管理的对象
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                // 判断GPS是否打开
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // 选择满足条件的最佳位置提供者
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);// 较高精度
                    criteria.setAltitudeRequired(true);// 包含高程
                    criteria.setBearingRequired(true);// 包含方向
                    criteria.setCostAllowed(false);// 不产生费用
                    criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
                    criteria.setSpeedRequired(true);
                    // enabledOnly=true limits the choice to providers that are currently enabled.
                    // These criteria can select a provider other than the GPS provider checked
                    // above.
                    bestProvider = locationManager.getBestProvider(criteria, true);
                    // 获取上一次已知的位置
                    Location location = locationManager.getLastKnownLocation(bestProvider);
                    // 间隔为1000ms，移动距离为0时触发，第四个参数为绑定监听
                    locationManager.requestLocationUpdates(bestProvider, 1000, 0, locationListener);
                    // The cached fix is pushed at once so the map has a position before the first
                    // update arrives; it may be null.
                    if (mapLocationListener != null) {
                        mapLocationListener.onLocationChanged(location);
                    }
                    //status
                    try {
                        locationManager.addGpsStatusListener(listener);
                    } catch (UnsupportedOperationException e) {
                        // Android 11+ refuses GpsStatus listeners: satellites are then not watched.
                    }
                } else {
                    // With GPS off, nothing is registered and no fix is delivered; the user only
                    // sees a short toast.
                    Toast.makeText(mContext, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
                }
                break;
            case LOCATION_PROVIDER_CID:
                // 基站定位方式
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

                break;
        }
    }

    /**
     * GPS是否启用
     * <p>
     * 需要<uses-permission
     * Android:name="android.permission.ACCESS_FINE_LOCATION" />
     * </p>
     *
     * @return true 表示开启
     */
    public boolean isGSPEnable(){
        // Throws NullPointerException until setLocationInfo has run its GPS branch, because
        // locationManager is still null before that.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    /**
     * 获取定位管理.
     * @return 定位管理
     */
    public LocationManager getLocationManager() {
        return locationManager;
    }


    /**
     * 通过坐标转换服务解析位置信息.
     *
     * @param gp 位置
     * @return 转换后的位置，失败时为null
     */
    public Location decodeGeoPoint(Location gp) {
        // A null input returns null without any request. The call does blocking network I/O.
        // Android rejects network access on the main thread with an unchecked exception that none
        // of these catches handle, so call this from a background thread.
        if(gp==null){
            return null;
        }
        // 发送http请求取得http response
        String url=LONLAT_DECODE_SERVER;
        // replaceFirst takes a regex, but the markers have no metacharacters and Double.toString
        // output contains no $ or backslash, so the substitution is literal; for example,
        // longitude 116.5 gives posx=116.5.
        url=url.replaceFirst("#x#", Double.toString(gp.getLongitude()));
        url=url.replaceFirst("#y#", Double.toString(gp.getLatitude()));
        InputStream is = null;
        // The reply gives millionths of a degree: a posx of 116397128 becomes 116.397128 after the
        // division below.
        int precision=1000000;//改变位置的精度
        try {
            URL myurl = new URL(url);
            URLConnection ucon = myurl.openConnection();
            is = ucon.getInputStream();
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止外部实体
            try {
                // If the parser does not support this feature, the fallback only stops entity
                // references from being expanded.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException pce) {
                dbf.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = dbf.newDocumentBuilder();
            doc = builder.parse(is);
            NodeList mapNode = doc.getElementsByTagName("row");

            // Only the first row element is read; a reply with no row yields null.
            Element element = (Element) mapNode.item(0);
            if (element == null) {
                return null;
            }

            // The argument is changed in place and returned, so a caller that keeps it sees the
            // converted values. Integer.parseInt failures and missing posx or posy children raise
            // unchecked exceptions, which leave this method instead of producing null.
            int longitude = Integer.parseInt(element.getElementsByTagName("posx").item(0).getTextContent());
            gp.setLongitude((double) longitude/precision);//经度

            int latitude = Integer.parseInt(element.getElementsByTagName("posy").item(0).getTextContent());
            gp.setLatitude((double) latitude/precision);//纬度
        } catch (MalformedURLException e) {
            // Checked failures give a null result, and the finally block still closes the stream.
            gp=null;
        } catch (ParserConfigurationException e) {
            gp=null;
        } catch (SAXException e) {
            gp=null;
        } catch (IOException e) {
            gp=null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return gp;
    }
    /**
     * 通过坐标转换服务解析位置信息.
     *
     * @param gp 点
     * @return 转换后的点，失败时为null
     */
    public Point decodeGeoPoint(Point gp) {
        // Same request and parsing as the Location overload, but X is sent as posx and Y as posy,
        // and the converted values are written back through setX and setY.
        if(gp==null){
            return null;
        }

        String url = LONLAT_DECODE_SERVER;
        url=url.replaceFirst("#x#", Double.toString(gp.getX()));
        url=url.replaceFirst("#y#", Double.toString(gp.getY()));
        InputStream is = null;
        int precision=1000000;//改变位置的精度
        try {
            URL myurl = new URL(url);
            URLConnection ucon = myurl.openConnection();
            is = ucon.getInputStream();
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止外部实体
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException pce) {
                dbf.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = dbf.newDocumentBuilder();
            doc = builder.parse(is);
            NodeList mapNode = doc.getElementsByTagName("row");

            Element element = (Element) mapNode.item(0);
            if (element == null) {
                return null;
            }

            int longitude = Integer.parseInt(element.getElementsByTagName("posx").item(0).getTextContent());
            gp.setX((double) longitude/precision);//经度

            int latitude = Integer.parseInt(element.getElementsByTagName("posy").item(0).getTextContent());
            gp.setY((double) latitude/precision);//纬度
            Log.d(TAG,gp.toString());
        } catch (MalformedURLException e) {
            gp=null;
        } catch (ParserConfigurationException e) {
            gp=null;
        } catch (SAXException e) {
            gp=null;
        } catch (IOException e) {
            gp=null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return gp;
    }
    /**
     * 设置位置.
     *
     * @param location 地理位置
     */
    private void setCurrentLocation(Location location) {
    }

    /**
     * 关闭定位
     */
    public void removeLocationUpdates() {
        // Does nothing when setLocationInfo never assigned the manager. Otherwise it stops updates
        // to the inner listener and removes the GPS status listener.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager.removeGpsStatusListener(listener);//删除GPS状态变化时的监听
        }
    }

    /**
     * 监听位置变化.
     *
     * @param locationListener 监听器
     */
    public void setMapLocationListener(MapLocationListener locationListener) {
        this.mapLocationListener = locationListener;
    }

    /**
     * 以最佳位置提供者上一次已知的位置设置当前位置.
     *
     * @param provider 位置提供者
     */
    protected void getLocationByGps(String provider) {
        // Depends on both locationManager and bestProvider being set by setLocationInfo.
        Location location = locationManager.getLastKnownLocation(bestProvider);
        setCurrentLocation(location);
    }

    /**模拟位置数据，与模板AsyncTask类一样，只是在doInBackground方法内处理逻辑有所不同.
     *
     */
    class MockGpsProvider extends AsyncTask<String, Integer, Void> {
        /**
         * Counts the params entries this task instance has handled, starting from 0. It is
         * compared with mMockGpsProviderIndex to skip entries that an earlier run already
         * published.
         */
        public Integer index = 0;
        public static final String LOG_TAG = "GpsMockProvider";
        /**
         * The mock locations carry this provider name and are sent to the test provider registered
         * under the same name.
         */
        public static final String GPS_MOCK_PROVIDER = LOG_TAG;
        @Override
        protected Void doInBackground(String... params) {

            // Each entry is expected as "lat,lng,alt": for example, "39.9,116.4,50" gives latitude
            // 39.9, longitude 116.4 and altitude 50.
            for (String param : params) {

                // Example: with mMockGpsProviderIndex at 3, entries 0 to 2 are skipped and entry 3
                // is the first one published and sent. The index is published before parsing, so
                // the stored value names the point about to be sent.
                if(index>=mMockGpsProviderIndex){
                    publishProgress(index);

                }else{
                    index++;
                    continue;
                }
                Double lat;
                Double lng;
                Double alt;
                try {
                    // Fewer than three fields or a non-numeric field throws, and the general catch
                    // below handles it. A null entry makes split throw NullPointerException, which
                    // ends the whole run.
                    String[] wps = param.split(",");
                    lat = Double.valueOf(wps[0]);
                    lng = Double.valueOf(wps[1]);
                    alt = Double.valueOf(wps[2]);
                }
                catch(NullPointerException npe){
                    break;
                }
                catch(Exception exc) {
                    // 无法解析的坐标被跳过，下标不变
                    continue;
                }
                Location l = new Location(GPS_MOCK_PROVIDER);
                l.setLatitude(lat);
                l.setLongitude(lng);
                l.setAltitude(alt);
                // The timestamp is the wall-clock time when the point is sent; the input carries
                // no time.
                l.setTime(System.currentTimeMillis());
                Log.d(LOG_TAG, l.toString());
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                locationManager.setTestProviderLocation(GPS_MOCK_PROVIDER, l);
                try {
                    // A 200 ms pause between points gives about five points per second. An
                    // interrupt ends the loop, whether sleep throws it or the check afterwards
                    // notices it.
                    Thread.sleep(200);
                    if(Thread.currentThread().isInterrupted()){
                        throw new InterruptedException("");
                    }
                }
                catch (InterruptedException ie){
                    break;
                }
                index++;
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... integers) {
            Log.d(LOG_TAG, "onProgressUpdate():" + integers[0]);
            // This runs later on the UI thread, so the outer index can trail the point that
            // doInBackground is currently sending.
            mMockGpsProviderIndex = integers[0];
        }
    }

}
