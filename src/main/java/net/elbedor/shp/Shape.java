/*
 * Pairs a native shapefile handle with a Dbf whose path shares the same base name. The
 * one-argument constructor opens both files with mode "rb". The two-argument constructor creates
 * both and keeps the type that every later write passes to the native side. The write methods turn
 * GeoPoints into parallel x and y arrays, producing one native object per call. close releases
 * only the shp handle; the Dbf must be closed through getDbf().
 */
package net.elbedor.shp;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import net.elbedor.GeoPoint;
import net.elbedor.jni.CPoint;
import net.elbedor.jni.JNIShape;

public class Shape {
	/**
	 * Set only by the writing constructor; a Shape built for reading leaves it at 0.
	 */
	private int shpType;
	private int shape_ID;
	private Dbf dbf;
	private String path;

	/**
	 * These values match the shapefile format's shape type codes, and are meant for new_shp and
	 * for comparison with getShapeType.
	 */
	public static final int SHP_POINT = 1;
	public static final int SHP_POLYGON = 5;
	public static final int SHP_ARC = 3;

	/**
	 * 读shape文件
	 */
	public Shape(String filePath) {
		this.shape_ID = JNIShape.open_shp(filePath, "rb");
		// Splitting on the last dot of the file name keeps the path before it, so a.b/c.shp gives
		// a.b/c.dbf.
		String dbfContext[] = filePath.split("\\.(?=[^./]*$)");
		String dbfFilePath = dbfContext[0] + ".dbf";
		// The companion dbf is opened with the same read mode as the shp.
		dbf = new Dbf(dbfFilePath, "rb");
	}

	/**
	 * 写shape文件
	 */
	public Shape(String filePath, int shp_type) {
		this.shpType = shp_type;
		shape_ID = JNIShape.new_shp(shp_type, filePath);
		this.path = filePath;
		String dbfContext[] = filePath.split("\\.(?=[^./]*$)");
		String dbfFilePath = dbfContext[0] + ".dbf";
		// 初始化dbf
		dbf = new Dbf(dbfFilePath);
	}

	/**
	 * Returns -1 when there is no shp handle instead of making a native call.
	 */
	public int getCount() {
		if (shape_ID != -1) {
			return JNIShape.get_shp_entities_count(shape_ID);
		}
		return -1;
	}

	/**
	 * 读取坐标
	 */
	public List<CPoint> readShapeCoorinate(int index) {
		CPoint[] list;
		if (shape_ID != -1) {
			list = JNIShape.read_shp_object(shape_ID, index);
			List<CPoint> pointList = new ArrayList<CPoint>();
			// An empty native result is reported the same way as a missing one, as null.
			if (list == null || list.length == 0) {
				return null;
			} else {
				for (int i = 0; i < list.length; i++) {
					pointList.add(list[i]);
				}
				return pointList;
			}

		}
		return null;
	}

	/**
	 * Does not close the dbf.
	 */
	public void close() {
		if (shape_ID != -1) {
			JNIShape.close_shp(shape_ID);
		}
	}

	/**
	 * 批量写坐标
	 */
	public void write(List<GeoPoint> pointList) {
		// For example, three points give x and y arrays of length 3 and n = 3, all sent as a
		// single shape object.
		double[] xCoordinate = new double[pointList.size()];
		double[] yCoordinate = new double[pointList.size()];
		int shpCount = pointList.size();
		for (int i = 0; i < pointList.size(); i++) {
			GeoPoint point = pointList.get(i);
			xCoordinate[i] = point.getX();
			yCoordinate[i] = point.getY();
		}
		int x = JNIShape.write_shp_object(shape_ID, shpType, shpCount,
				xCoordinate, yCoordinate);
		// The native result is only logged, not returned.
		Log.e("write", "write shape result = " + x);
	}

	/**
	 * 单点写坐标
	 */
	public void write(GeoPoint point) {
		// Writes one object holding a single point.
		double[] xCoordinate = new double[1];
		double[] yCoordinate = new double[1];
		int shpCount = 1;
		xCoordinate[0] = point.getX();
		yCoordinate[0] = point.getY();

		int x = JNIShape.write_shp_object(shape_ID, shpType, shpCount,
				xCoordinate, yCoordinate);
		Log.e("write", "write shape result = " + x);
	}

	public Dbf getDbf() {
		return dbf;
	}
	
	/**
	 * 写prj文件
	 */
	public boolean write_prj_file() {
		// path is set only by the writing constructor. The extension is swapped the same way as
		// for the dbf, so a/b.shp becomes a/b.prj.
		String filePath = path.split("\\.(?=[^./]*$)")[0] + ".prj";
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedWriter out = null;
		try {
			// FileOutputStream truncates any existing content, so the file ends up holding only
			// this definition.
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file)));
			// A WKT geographic system on the WGS 1984 datum with the Greenwich meridian. The unit
			// is degrees, given in radians as pi/180.
			out.write("GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137,298.257223563]],"
					+ "PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]");
			out.write("\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * 获取shape文件的类型字段
	 */
	public int getShapeType() {
		if (shape_ID != -1) {
			int type = JNIShape.get_shp_data_type(shape_ID);
			return type;
		}
		return -1;
	}
}
