package cn.sh.ideal.util;

import android.os.Environment;

/**
 * SD卡根目录
 */
public class GetSDPath {

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
