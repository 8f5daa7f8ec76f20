package cn.renmevik.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.renmevik.MapProvider;

import java.io.File;
import java.util.Scanner;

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
		if (db.exists() || !(dir.isDirectory() || dir.mkdirs())) {
			return;
		}
		try {
			Scanner scanner = new Scanner(context.getAssets().open("data.sql"), "UTF-8").useDelimiter("\\A");
			String script = scanner.next();
			scanner.close();
			SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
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
}
