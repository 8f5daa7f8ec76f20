/*
 * Searches POI tables in a read-only SQLite file, either by keyword over a fixed set of tables or
 * nearby by loading one table and keeping the records within a radius. Both searches store the
 * full result list and type, then report page 1, and goToPoiPage slices later pages from that
 * stored list. Queries run on the calling thread and only the listener call is posted to the main
 * thread, so the listener must be set before searching.
 */
package cn.renmevik.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import cn.renmevik.MapProvider;
import cn.renmevik.MapUtil;
import cn.renmevik.geometry.Point;
import cn.renmevik.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import net.elbedor.search.PoiRcd;

/**
 * 离线兴趣点查询：与 MapSearch 查同一个空间数据库（根目录/地图提供商名称/data.sqlite 的 point_N 表），
 * 结果按页（setPoiPageCapacity）在主线程报给 MKSearchListener.onGetPoiResult。
 */
public class MKSearch {
	/** 查询类型：城市内关键字、周边 */
	public static final int TYPE_POI_IN_CITY = 0, TYPE_POI_NEARBY = 1;
	/** 没有结果 */
	public static final int ERROR_RESULT_NOT_FOUND = 100;

	/** 周边查询的八类设施，各在一张点表里 */
	public enum Type {
		/**
		 * Each constant's number picks the table point_N that is searched.
		 */
		LQBZDW(12), XFJG(13), YJLDDW(14), MHYADW(16), QSMT(17), SC(18), SH(20), XFS(21);

		final int table;

		private Type(int table) {
			this.table = table;
		}
	}

	/** 关键字查询的点表及其编号字段 */
	private static final String[][] TABLES = { { "point_0", "id" }, { "point_5", "OBJECTID" }, { "point_12", "ANGEL" },
			{ "point_13", "ANGEL" }, { "point_14", "ANGEL" }, { "point_16", "ANGEL" }, { "point_17", "ANGEL" },
			{ "point_18", "ANGEL" }, { "point_20", "ANGEL" }, { "point_21", "ANGEL" } };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	/**
	 * Results per page; this value divides the result count, so it must be above 0.
	 */
	private int pageCapacity = 10;
	private List<PoiRcd> results = new ArrayList<PoiRcd>();
	/**
	 * Type of the last search, reported with each page.
	 */
	private int type;

	public void setPoiPageCapacity(int capacity) {
		pageCapacity = capacity;
	}

	public void setOnMKSearchListener(MKSearchListener listener) {
		this.listener = listener;
	}

	/** 城市内按名称查询（数据为一个城市的，city 只作说明） */
	public void nciSearchInCity(String city, String key) {
		List<PoiRcd> found = new ArrayList<PoiRcd>();
		SQLiteDatabase db = open();
		if (db != null) {
			for (String[] table : TABLES) {
				// Selecting the id column first makes it column 0, which query reads as the record
				// id. The key is a bound argument wrapped in %, so any name containing it matches.
				query(db, found, "select " + table[1] + ", * from " + table[0] + " where name like ?",
						new String[] { "%" + key + "%" });
			}
			db.close();
		}
		// A missing database leaves the list empty, which is reported as not found.
		report(found, TYPE_POI_IN_CITY);
	}

	/** 某类设施中距 (x, y) 不超过 radius 米的 */
	public void nciSearchNearBy(double x, double y, Type kind, int radius) {
		List<PoiRcd> found = new ArrayList<PoiRcd>();
		SQLiteDatabase db = open();
		if (db != null) {
			// The whole table is read and then filtered in memory below.
			query(db, found, "select ANGEL, * from point_" + kind.table, null);
			db.close();
		}
		Point centre = new Point(x, y);
		// Walking backwards lets remove(i) run without skipping the next record.
		for (int i = found.size() - 1; i >= 0; i--) {
			PoiRcd poi = found.get(i);
			// Records farther from the centre than radius, as measured by CalLength, are dropped.
			if (MapUtil.getInstance().CalLength(centre, new Point(poi.PoiCoorX, poi.PoiCoorY)) > radius) {
				found.remove(i);
			}
		}
		report(found, TYPE_POI_NEARBY);
	}

	/** 报上次查询结果的第 page 页（从 1 起），超出范围时报无结果 */
	public void goToPoiPage(int page) {
		// Page count rounds up: 23 results at 10 per page give 3 pages, and page 3 covers records
		// 20 to 22.
		int pages = (results.size() + pageCapacity - 1) / pageCapacity;
		// A page below 1 or past the last, or any page of an empty result, yields null.
		final MKPoiResult res = page >= 1 && page <= pages
				? new MKPoiResult(results.subList((page - 1) * pageCapacity, Math.min(results.size(), page * pageCapacity)), page, pages)
				: null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null page is reported with ERROR_RESULT_NOT_FOUND and a real page with 0; type
				// is read from the field when this runs.
				listener.onGetPoiResult(res, type, res == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
	}

	private void report(List<PoiRcd> found, int type) {
		// Replaces the previous results, so later paging refers to the new search.
		this.results = found;
		this.type = type;
		goToPoiPage(1);
	}

	private static SQLiteDatabase open() {
		String path = FileUtil.getRootPath() + "/" + MapProvider.PROVIDER_NAME_SHOWMAP + "/data.sqlite";
		// A missing file gives null rather than an error, and callers treat that as no results.
		if (!new java.io.File(path).isFile()) {
			return null;
		}
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
	}

	/** 列 0 为编号；x、y 为经纬度乘 1e6 */
	private static void query(SQLiteDatabase db, List<PoiRcd> found, String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		// The address column is optional; an index of -1 means the table lacks it, and an empty
		// string is stored instead.
		int address = c.getColumnIndex("address");
		while (c.moveToNext()) {
			PoiRcd poi = new PoiRcd();
			poi.strPoiID = c.getString(0);
			poi.strPoiName = c.getString(c.getColumnIndex("name"));
			// Coordinates are stored as integers scaled by a million, so 121473700 becomes
			// 121.4737.
			poi.PoiCoorX = c.getLong(c.getColumnIndex("x")) / 1e6;
			poi.PoiCoorY = c.getLong(c.getColumnIndex("y")) / 1e6;
			poi.strPoiAddress = address < 0 ? "" : c.getString(address);
			found.add(poi);
		}
		c.close();
	}
}
