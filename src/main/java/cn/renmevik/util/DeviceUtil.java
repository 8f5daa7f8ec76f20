package cn.renmevik.util;

/**
 * 设备参数
 */
public class DeviceUtil {

	/**
	 * 屏幕密度，由地图渲染时写入
	 */
	public static int densityDPI;
}
