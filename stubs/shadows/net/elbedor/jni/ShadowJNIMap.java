/*
 * Robolectric runs these static methods in place of JNIMap's natives, each keyed by the int handle
 * that new_map hands out from a counter, so one static table of MapState is shared by every map
 * handle. A handle that was never made, or was deleted, gets a fresh default state on its first
 * use through map(id) instead of an error. Positions pass through translate_lonlat_to_screen and
 * translate_screen_to_lonlat, and move, onMove, the graphic hit test and identify_gis_label all
 * build on them. The .dat listing and the GIS queries read their files only when called, from the
 * path that open_map_config or open_gis_db stored before.
 */
package net.elbedor.jni;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.elbedor.LonLatPoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map library "showmap" behind JNIMap (renderer and map data engine,
 * not to be had here). It draws nothing; per map handle it keeps the state the Java side reads back
 * (view size, centre in degrees x 1e6, metres per pixel, rotation and overlook, graphics layers with
 * their graphics' points, the open GIS database) and does the arithmetic on it: zoom level n is
 * 156543.0339 / 2^n metres per pixel (levels 3 to 18); screen and lon/lat convert through Web Mercator
 * about the view's centre, turned by the rotation; touches pan; graphics are hit by their distance on
 * screen. The map data files are the plain *.dat files in the configured data folder (properties:
 * name, title, description, ver1..ver4). The licence check always refuses. Natives not written here do nothing and return 0/null.
 */
@Implements(JNIMap.class)
public class ShadowJNIMap {

	private static final double LEVEL0 = 156543.0339;
	private static final double HALF_WORLD = 20037508.342789244;
	private static final int MIN_LEVEL = 3;
	private static final int MAX_LEVEL = 18;
	private static final int HIT_PX = 20;

	/** One map's state. */
	static class MapState {
		int width = 1, height = 1;
		double dpi;
		double lon = 121.4737, lat = 31.2304;
		double res = LEVEL0 / (1 << 10);
		int angle, angleX;
		int lastX, lastY;
		int nextId = 1;
		String gisDb;
		String dataDir;
		/** layer id to its graphics: graphic id to its points (lon, lat) */
		Map<Integer, Map<Integer, List<double[]>>> layers = new LinkedHashMap<Integer, Map<Integer, List<double[]>>>();
		Map<Integer, Integer> iconAngles = new HashMap<Integer, Integer>();
	}

	private static final Map<Integer, MapState> maps = new HashMap<Integer, MapState>();
	private static int nextMap = 1;

	/**
	 * Robolectric runs this empty method in place of JNIMap's own static initializer, so that
	 * initializer never runs when these shadows are active.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	private static MapState map(int id) {
		MapState state = maps.get(id);
		if (state == null) {
			state = new MapState();
			maps.put(id, state);
		}
		return state;
	}

	@Implementation
	protected static int new_map() {
		int id = nextMap++;
		map(id);
		return id;
	}

	@Implementation
	protected static void delete_map(int id) {
		maps.remove(id);
	}

	@Implementation
	protected static void destory_map(int id) {
		maps.remove(id);
	}

	@Implementation
	protected static void onInit(int id, int w, int h, double dpi) {
		MapState m = map(id);
		m.width = w;
		m.height = h;
		m.dpi = dpi;
	}

	@Implementation
	protected static void set_device_dpi(int id, double dpi) {
		map(id).dpi = dpi;
	}

	// ---- centre, scale, angles

	@Implementation
	protected static void setCenter(int id, int x, int y) {
		map(id).lon = x / 1e6;
		map(id).lat = y / 1e6;
	}

	@Implementation
	protected static int getX(int id) {
		return (int) Math.round(map(id).lon * 1e6);
	}

	@Implementation
	protected static int getY(int id) {
		return (int) Math.round(map(id).lat * 1e6);
	}

	@Implementation
	protected static double get_pix_by_scale(int id, double level) {
		return LEVEL0 / Math.pow(2, level);
	}

	@Implementation
	protected static void set_pix_to_mecartor_param(int id, double v) {
		map(id).res = Math.max(get_pix_by_scale(id, MAX_LEVEL), Math.min(get_pix_by_scale(id, MIN_LEVEL), v));
	}

	@Implementation
	protected static double get_pix_to_mecartor_param(int id) {
		return map(id).res;
	}

	@Implementation
	protected static double get_max_pix_to_mecarotr(int id) {
		return get_pix_by_scale(id, MIN_LEVEL);
	}

	@Implementation
	protected static double get_min_pix_to_mecartor(int id) {
		return get_pix_by_scale(id, MAX_LEVEL);
	}

	@Implementation
	protected static void setScale(int id, int level) {
		set_pix_to_mecartor_param(id, get_pix_by_scale(id, level));
	}

	@Implementation
	protected static double get_cur_scale(int id) {
		return Math.log(LEVEL0 / map(id).res) / Math.log(2);
	}

	@Implementation
	protected static int getScale(int id) {
		return (int) Math.round(get_cur_scale(id));
	}

	@Implementation
	protected static int getMinScale(int id) {
		return MIN_LEVEL;
	}

	@Implementation
	protected static int getMaxScale(int id) {
		return MAX_LEVEL;
	}

	@Implementation
	protected static void setAngle(int id, int angle) {
		map(id).angle = angle;
	}

	@Implementation
	protected static int getAngle(int id) {
		return map(id).angle;
	}

	@Implementation
	protected static void setAngleX(int id, int angleX) {
		map(id).angleX = angleX;
	}

	@Implementation
	protected static int getAngleX(int id) {
		return map(id).angleX;
	}

	// ---- screen <-> lon/lat, panning

	@Implementation
	protected static LonLatPoint translate_lonlat_to_screen(int id, double lon, double lat) {
		MapState m = map(id);
		double dx = (mercX(lon) - mercX(m.lon)) / m.res;
		double dy = (mercY(m.lat) - mercY(lat)) / m.res;
		double a = Math.toRadians(m.angle);
		return new LonLatPoint(m.width / 2.0 + dx * Math.cos(a) - dy * Math.sin(a),
				m.height / 2.0 + dx * Math.sin(a) + dy * Math.cos(a));
	}

	@Implementation
	protected static LonLatPoint translate_screen_to_lonlat(int id, int x, int y) {
		MapState m = map(id);
		double sx = x - m.width / 2.0, sy = y - m.height / 2.0;
		double a = Math.toRadians(m.angle);
		double dx = sx * Math.cos(a) + sy * Math.sin(a);
		double dy = -sx * Math.sin(a) + sy * Math.cos(a);
		return new LonLatPoint(mercX(m.lon) * 180 / HALF_WORLD + dx * m.res * 180 / HALF_WORLD,
				lat(mercY(m.lat) - dy * m.res));
	}

	private static double mercX(double lon) {
		return lon * HALF_WORLD / 180;
	}

	private static double mercY(double lat) {
		return Math.log(Math.tan((90 + lat) * Math.PI / 360)) * HALF_WORLD / Math.PI;
	}

	private static double lat(double mercY) {
		return Math.toDegrees(2 * Math.atan(Math.exp(mercY / HALF_WORLD * Math.PI)) - Math.PI / 2);
	}

	/** Moves the map content by (dx, dy) pixels. */
	@Implementation
	protected static void move(int id, int dx, int dy) {
		MapState m = map(id);
		LonLatPoint centre = translate_screen_to_lonlat(id, (int) Math.round(m.width / 2.0 - dx),
				(int) Math.round(m.height / 2.0 - dy));
		m.lon = centre.lon;
		m.lat = centre.lat;
	}

	@Implementation
	protected static void onDown(int id, int x, int y) {
		map(id).lastX = x;
		map(id).lastY = y;
	}

	@Implementation
	protected static void onMove(int id, int x, int y) {
		MapState m = map(id);
		move(id, x - m.lastX, y - m.lastY);
		onDown(id, x, y);
	}

	@Implementation
	protected static void onUp(int id, int x, int y) {
		onMove(id, x, y);
	}

	// ---- graphics layers and graphics

	@Implementation
	protected static int add_graphics_layer(int id) {
		MapState m = map(id);
		int layer = m.nextId++;
		m.layers.put(layer, new LinkedHashMap<Integer, List<double[]>>());
		return layer;
	}

	private static int addGraphic(int id, int layer, double lon, double lat, boolean withPoint) {
		MapState m = map(id);
		Map<Integer, List<double[]>> graphics = m.layers.get(layer);
		if (graphics == null) {
			return 0;
		}
		int gid = m.nextId++;
		List<double[]> points = new ArrayList<double[]>();
		if (withPoint) {
			points.add(new double[] { lon, lat });
		}
		graphics.put(gid, points);
		return gid;
	}

	@Implementation
	protected static int add_picture_graphics(int id, int layer, int picId, byte[] content, int w, int h,
			float anchorX, float anchorY, double cx, double cy, int showWidth, int showHeight, boolean selected,
			float offsetX, float offsetY) {
		return addGraphic(id, layer, cx, cy, true);
	}

	@Implementation
	protected static int add_marker_graphics(int id, int layer, int index, int shape, int color, int size,
			double cx, double cy, int iconW, int iconH, float anchorX, float anchorY) {
		return addGraphic(id, layer, cx, cy, true);
	}

	@Implementation
	protected static int add_line_graphics(int id, int layer, int color, float width, int xLine, int xLen) {
		return addGraphic(id, layer, 0, 0, false);
	}

	@Implementation
	protected static int add_area_graphics(int id, int layer, int color) {
		return addGraphic(id, layer, 0, 0, false);
	}

	@Implementation
	protected static void add_point_to_line_graphics(int id, int layer, double x, double y, int gid) {
		List<double[]> points = points(id, layer, gid);
		if (points != null) {
			points.add(new double[] { x, y });
		}
	}

	@Implementation
	protected static void add_point_to_area_graphics(int id, int layer, double x, double y, int gid) {
		add_point_to_line_graphics(id, layer, x, y, gid);
	}

	private static List<double[]> points(int id, int layer, int gid) {
		Map<Integer, List<double[]>> graphics = map(id).layers.get(layer);
		return graphics == null ? null : graphics.get(gid);
	}

	@Implementation
	protected static int update_icon_graphic_angel(int id, int layer, int gid, int angle) {
		if (points(id, layer, gid) == null) {
			return 0;
		}
		map(id).iconAngles.put(gid, angle);
		return gid;
	}

	@Implementation
	protected static void remove_geometry_graphics(int id, int layer, int gid, boolean update) {
		Map<Integer, List<double[]>> graphics = map(id).layers.get(layer);
		if (graphics != null) {
			graphics.remove(gid);
		}
	}

	@Implementation
	protected static void remove_all_graphics(int id, int layer) {
		Map<Integer, List<double[]>> graphics = map(id).layers.get(layer);
		if (graphics != null) {
			graphics.clear();
		}
	}

	@Implementation
	protected static void remove_graphics_layer(int id, int layer) {
		map(id).layers.remove(layer);
	}

	@Implementation
	protected static void remove_all_graphics_layer(int id) {
		map(id).layers.clear();
	}

	/** The graphic of the layer with a point nearest to the screen point, within HIT_PX; else -1. */
	private static int hit(int id, int layer, double sx, double sy) {
		Map<Integer, List<double[]>> graphics = map(id).layers.get(layer);
		int best = -1;
		double bestDistance = HIT_PX;
		if (graphics != null) {
			for (Map.Entry<Integer, List<double[]>> graphic : graphics.entrySet()) {
				for (double[] p : graphic.getValue()) {
					LonLatPoint s = translate_lonlat_to_screen(id, p[0], p[1]);
					double d = Math.hypot(s.lon - sx, s.lat - sy);
					if (d <= bestDistance) {
						bestDistance = d;
						best = graphic.getKey();
					}
				}
			}
		}
		return best;
	}

	@Implementation
	protected static int select_geometry_graphics(int id, int layer, double lon, double lat) {
		LonLatPoint s = translate_lonlat_to_screen(id, lon, lat);
		return hit(id, layer, s.lon, s.lat);
	}

	@Implementation
	protected static int select_geometry_graphics_line(int id, int layer, int x, int y) {
		return hit(id, layer, x, y);
	}

	@Implementation
	protected static int select_geometry_graphics_area(int id, int layer, int x, int y) {
		return hit(id, layer, x, y);
	}

	// ---- measures, licence, machine code

	/** The area in square metres of the polygon (lon/lat degrees) on the sphere. */
	@Implementation
	protected static double get_cal_area(int id, double[] x, double[] y, int count) {
		double sum = 0;
		for (int i = 0; i < count; i++) {
			int j = (i + 1) % count;
			sum += Math.toRadians(x[j] - x[i])
					* (2 + Math.sin(Math.toRadians(y[i])) + Math.sin(Math.toRadians(y[j])));
		}
		return Math.abs(sum) * 6378137.0 * 6378137.0 / 2;
	}

	@Implementation
	protected static int autorize_map(String codes) {
		return 0;
	}

	@Implementation
	protected static String get_machine_code() {
		return Integer.toHexString((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).hashCode()).toUpperCase();
	}

	// ---- the map data files

	@Implementation
	protected static void open_map_config(int id, String configPath, String dataPath) {
		map(id).dataDir = dataPath;
	}

	private static java.io.File[] datFiles(int id) {
		java.io.File[] files = map(id).dataDir == null ? null : new java.io.File(map(id).dataDir).listFiles(new java.io.FilenameFilter() {
			@Override
			public boolean accept(java.io.File dir, String name) {
				return name.endsWith(".dat");
			}
		});
		if (files == null) {
			return new java.io.File[0];
		}
		java.util.Arrays.sort(files);
		return files;
	}

	private static java.util.Properties dat(int id, int index) {
		java.util.Properties p = new java.util.Properties();
		try {
			java.io.Reader in = new java.io.InputStreamReader(new java.io.FileInputStream(datFiles(id)[index]), "UTF-8");
			p.load(in);
			in.close();
		} catch (Exception e) {
			// an unreadable file: no values
		}
		return p;
	}

	@Implementation
	protected static int get_map_file_count(int id, int config) {
		return datFiles(id).length;
	}

	/** The data's name as its file records it. */
	@Implementation
	protected static String get_map_file_name(int id, int config, int index) {
		return dat(id, index).getProperty("name", datFiles(id)[index].getName());
	}

	@Implementation
	protected static net.elbedor.DatVer get_map_version(int id, int config, int index) {
		java.util.Properties p = dat(id, index);
		return new net.elbedor.DatVer(Integer.parseInt(p.getProperty("ver1", "0")), Integer.parseInt(p.getProperty("ver2", "0")),
				Integer.parseInt(p.getProperty("ver3", "0")), Integer.parseInt(p.getProperty("ver4", "0")), 0, 0, 0, 0, 0,
				p.getProperty("title", ""), p.getProperty("description", ""));
	}

	// ---- the GIS database (the SQLite file the search reads: tables point_N, x and y in degrees x 1e6)

	@Implementation
	protected static boolean open_gis_db(int id, String path) {
		map(id).gisDb = path;
		return new java.io.File(path).isFile();
	}

	@Implementation
	protected static boolean close_gis_db(int id) {
		map(id).gisDb = null;
		return true;
	}

	/**
	 * As MapSearch calls it: the record with key {@code key} of table point_{@code table}, as
	 * [{"pt":["x,y"]}, {its other columns}].
	 */
	@Implementation
	protected static String get_gis_info_from_db(int id, int layer, int table, int key) {
		SQLiteDatabase db = open(id);
		if (db == null) {
			return null;
		}
		try {
			Cursor c = db.rawQuery("select * from point_" + table + " where rowid = ?", new String[] { "" + key });
			String info = null;
			if (c.moveToFirst()) {
				JSONObject attributes = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (!c.getColumnName(i).equals("x") && !c.getColumnName(i).equals("y")) {
						attributes.put(c.getColumnName(i), c.getString(i));
					}
				}
				String pt = c.getLong(c.getColumnIndex("x")) + "," + c.getLong(c.getColumnIndex("y"));
				info = new JSONArray().put(new JSONObject().put("pt", new JSONArray().put(pt))).put(attributes)
						.toString();
			}
			c.close();
			return info;
		} catch (Exception e) {
			return null;
		} finally {
			db.close();
		}
	}

	/** The point record within {@code toleranceY} pixels of the lon/lat: {table number, key}; else {-1, -1}. */
	@Implementation
	protected static int[] identify_gis_label(int id, double lon, double lat, int toleranceX, int toleranceY) {
		int[] found = { -1, -1 };
		SQLiteDatabase db = open(id);
		if (db == null) {
			return found;
		}
		LonLatPoint tap = translate_lonlat_to_screen(id, lon, lat);
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name like 'point_%'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (Iterator<String> it = tables.iterator(); it.hasNext() && found[0] == -1;) {
			String table = it.next();
			c = db.rawQuery("select rowid, x, y from " + table, null);
			while (c.moveToNext()) {
				LonLatPoint s = translate_lonlat_to_screen(id, c.getLong(1) / 1e6, c.getLong(2) / 1e6);
				if (Math.hypot(s.lon - tap.lon, s.lat - tap.lat) <= toleranceY) {
					found = new int[] { Integer.parseInt(table.substring("point_".length())), c.getInt(0) };
					break;
				}
			}
			c.close();
		}
		db.close();
		return found;
	}

	private static SQLiteDatabase open(int id) {
		String path = map(id).gisDb;
		if (path == null || !new java.io.File(path).isFile()) {
			return null;
		}
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
	}
}
