/*
 * Declares native coordinate conversions in both directions, each returning LonLatPoint, and a
 * path-based rc_initialize_rev. All are backed by the showcoor library, which is loaded when the
 * class initializes.
 */
package net.elbedor.jni;

import android.util.Log;

import net.elbedor.LonLatPoint;

public class JNIMapCoor {
	// 提供加密后的坐标转换流程。参数：坐标x, 坐标y
	public static native LonLatPoint rc_transcoord(double x, double y);
	public static native LonLatPoint rc_transcoord_rev(double x, double y);
	// 根据实际的文件路径进行加载
	public static native boolean rc_initialize_rev(String path);

	static {
		try {
			System.loadLibrary("showcoor");
		} catch (UnsatisfiedLinkError e) {
			Log.e("NavJava", "System.load failed!\n");
		}
	}
}
