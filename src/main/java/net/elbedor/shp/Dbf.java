/*
 * Wraps one native dbf handle. The one-argument constructor creates the file with new_dbf; the
 * two-argument constructor opens it in the given mode. Every method forwards to JNIShape with that
 * handle. Native return codes from the write methods are dropped, and close must be called to
 * release the handle.
 */
package net.elbedor.shp;

import java.io.UnsupportedEncodingException;

import net.elbedor.jni.JNIShape;

public class Dbf {
	/**
	 * Stays -1 only until a constructor stores the native result.
	 */
	private int dbf_ID = -1;
	
	public Dbf(String filePath) {
		dbf_ID =  JNIShape.new_dbf(filePath);
	}
	
	public Dbf(String filePath, String mode) {
		dbf_ID =  JNIShape.open_dbf(filePath, mode);
	}
	
	public int getDbf_ID() {
		return dbf_ID;
	}
	
	/**
	 * Despite the name, this returns the record count reported by the native side.
	 */
	public int getRecordIndex(){
		return JNIShape.get_dbf_record_count(dbf_ID);
	}

	/**
	 * flag picks the dec argument: true gives 1 decimal, false gives 0.
	 */
	public int addAttrField(String fieldName, int filedType, int uintLens,
			boolean flag) {
		if (flag) {
			return JNIShape.add_dbf_field(dbf_ID, fieldName, filedType, uintLens, 1);
		} else {
			return JNIShape.add_dbf_field(dbf_ID, fieldName, filedType, uintLens, 0);
		}
	}
	
	public int getAttrIndex(String fieldName) {
		return JNIShape.get_dbf_field_name_index(dbf_ID, fieldName);
	}

	// 获取字段数
	public int getAttrCount() {
		return JNIShape.get_dbf_field_count(dbf_ID);
	}
	
	/**
	 * The native result code is discarded.
	 */
	public void writeAttrInt(int recordIndex, int fieldIndex, int value){
		JNIShape.dbf_write_int_attr(dbf_ID, recordIndex, fieldIndex, value);
	}

	/**
	 * The string reaches the native side as gb2312 bytes rather than as a Java String.
	 */
	public void writeAttrStr(int recordIndex, int fieldIndex, String value) {
		String newstr = null;
		byte[] str = null;
		try {
			  // 经 gb2312 往返转换，无法编码的字符会被替换
			  newstr = new String(value.getBytes("gb2312"),"gb2312");
			 } catch (UnsupportedEncodingException e) {
			  e.printStackTrace();
		}
		
		try {
			str = newstr.getBytes("gb2312");
			// Passing str.length gives the byte length. For example, two Chinese characters encode
			// to 4 bytes in gb2312.
			JNIShape.dbf_write_string_attr(dbf_ID, recordIndex, fieldIndex, str,
					str.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void writeAttrDou(int recordIndex, int fieldIndex, Double value) {
		JNIShape.dbf_write_double_attr(dbf_ID, recordIndex, fieldIndex, value);
	}
	
	public void close(){
		JNIShape.close_dbf(dbf_ID);
	}
	
}
