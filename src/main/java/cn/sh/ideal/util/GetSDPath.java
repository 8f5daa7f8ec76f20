/*
 * Uses the external storage root only when its state is exactly MEDIA_MOUNTED; any other state,
 * such as read-only or absent storage, falls back to the application's cache directory.
 */
package cn.sh.ideal.util;

import android.os.Environment;

import cn.sh.ideal.application.HotlineApplication;

/**
 * 存储根目录：挂载了外部存储时为其根目录，否则为应用的缓存目录（同 AppUtil.downloadInThread）
 */
public class GetSDPath {

	public static String getSDPath() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return HotlineApplication.getIns().getCacheDir().getAbsolutePath();
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
