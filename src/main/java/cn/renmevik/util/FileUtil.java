/*
 * Lays out map data under external storage at root/PROVIDER_NAME_SHOWMAP. It builds data.sqlite
 * from the bundled data.sql script, copies bundled data files, stores screenshots and keeps config
 * strings in the "map_conf" shared preferences. copy is the shared stream helper, and it closes
 * both streams after reading to the end.
 */
package cn.renmevik.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.renmevik.MapProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

import net.elbedor.MapManager;

/**
 * 地图数据路径：根目录/地图提供商名称/
 */
public class FileUtil {

	/**
	 * 建立地图数据目录；查询库 data.sqlite 不存在时由资源 data.sql 生成
	 */
	public static void initMapDataPath(Context context) {
		File dir = new File(getRootPath(), MapProvider.PROVIDER_NAME_SHOWMAP);
		File db = new File(dir, "data.sqlite");
		// Nothing happens when the database already exists or the folder cannot be made, so the
		// database is built only once.
		if (db.exists() || !(dir.isDirectory() || dir.mkdirs())) {
			return;
		}
		try {
			// The \A delimiter makes next() return the whole asset as one string.
			Scanner scanner = new Scanner(context.getAssets().open("data.sql"), "UTF-8").useDelimiter("\\A");
			String script = scanner.next();
			scanner.close();
			SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
			// Statements are split on every semicolon, and blank pieces such as the text after the
			// last semicolon are skipped.
			for (String sql : script.split(";")) {
				if (sql.trim().length() > 0) {
					database.execSQL(sql);
				}
			}
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 读取地图配置项（如授权码 #orginzed），没有时为空串 */
	public static String getConfValue(Context context, String key) {
		// A missing key gives an empty string.
		return context.getSharedPreferences("map_conf", Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setConfValue(Context context, String key, String value) {
		// commit writes synchronously and waits for the result.
		context.getSharedPreferences("map_conf", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 将随程序附带的地图数据（资源 地图提供商名称/data/ 下的文件）放到 根目录/地图提供商名称/data/，已有的文件不覆盖
	 */
	public static void zipDat() {
		// Relies on MapManager.context being set before this runs.
		AssetManager assets = MapManager.context.getAssets();
		String from = MapProvider.PROVIDER_NAME_SHOWMAP + "/data";
		File dir = new File(getRootPath() + "/" + from);
		try {
			String[] names = assets.list(from);
			dir.mkdirs();
			for (String name : names) {
				File file = new File(dir, name);
				// Existing files are kept as they are.
				if (!file.exists()) {
					copy(assets.open(from + "/" + name), new FileOutputStream(file));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		// Copies in 8 KB chunks, writing only the bytes read each time, until read returns no
		// more.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}

	/** 截图存为 根目录/地图提供商名称/screenshot/名称.png，返回所在目录 */
	public static String writePNG2File(Bitmap bitmap, String name) {
		File dir = new File(getRootPath() + "/" + MapProvider.PROVIDER_NAME_SHOWMAP + "/screenshot");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The directory path is returned even if writing failed.
		return dir.getAbsolutePath();
	}
}
