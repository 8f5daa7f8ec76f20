package cn.renmevik.location;

import android.location.Location;

/**
 * 地图定位监听.
 *
 */
public interface MapLocationListener {

    /**
     * 当位置变化时处理的事件
     * @param location 返回Location 对象，可能为null
     */
    void onLocationChanged(Location location);
}
