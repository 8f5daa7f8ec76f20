/*
 * Java bindings to the native library "showshp", covering shapefile geometry and dbf attribute
 * tables. The open and new calls return integer handles. Every other shp method takes a shapeId
 * and every other dbf method takes a dbfId. Dbf and Shape hold these handles and treat -1 as "no
 * handle".
 */
package net.elbedor.jni;

public class JNIShape {

	static {
		// Loading in the static initializer means the first use of any native method here loads
		// the library. If the library cannot be found, that first use fails with an
		// UnsatisfiedLinkError.
		System.loadLibrary("showshp");
	}
	
	//c接口层

	public static native int open_shp(String filePathd, String mode);
	
	public static native void close_shp(int shapeId);

	public static native int new_shp(int type, String filePath);

	public static native int get_shp_entities_count(int shapeId);

	public static native CPoint[] read_shp_object(int shapeId, int index);

	/**
	 * n is the number of points. Shape passes the list size, with x and y arrays of exactly that
	 * length.
	 */
	public static native int write_shp_object(int shapeId, int type, int n,
			double[] x, double[] y);

	public static native int get_shp_data_type(int shapeId);

	// dbf
	public static native int open_dbf(String filePath, String mode);

	public static native void close_dbf(int dbfId);

	public static native int new_dbf(String filePath);
	
	public static native int get_dbf_field_name_index(int dbfId, String fieldName);

	public static native int get_dbf_field_count(int dbfId);

	public static native String get_dbf_field_name(int dbfId, int fieldIndex);

	public static native Attribute get_dbf_field_info(int dbfId, int fieldIndex);

	public static native int get_dbf_record_count(int dbfId);

	public static native double dbf_read_double_attr(int dbfId, int recordIndex,
			int fieldIndex);

	public static native int dbf_read_int_attr(int dbfId, int recordIndex,
			int fieldIndex);

	public static native String dbf_read_string_attr(int dbfId, int recordIndex,
			int fieldIndex);

	public static native int dbf_write_int_attr(int dbfId, int recordIndex,
			int fieldIndex, int val);

	/**
	 * len is a byte count, not a character count. Dbf passes the gb2312-encoded bytes together
	 * with their array length.
	 */
	public static native int dbf_write_string_attr(int dbfId, int recordIndex,
			int fieldIndex, byte[] val, int len);

	public static native int dbf_write_double_attr(int dbfId,
			int recordIndex, int fieldIndex, double val);

	/**
	 * dec is the decimal count; Dbf only ever passes 1 or 0.
	 */
	public static native int add_dbf_field(int dbfId, String fieldName,
			int type, int len, int dec);

	
}
