/*
 * Describes one field by type code, name, width and decimal count, with a getter and a setter for
 * each. The fields are package-private, so classes in net.elbedor.jni can also reach them
 * directly.
 */
package net.elbedor.jni;

public class Attribute {
	int nFieldType;		// 字段类型
	String strFieldName; // 字段名
	int nWidth;			// 字段长度
	int nDecimals;		// 字段小数位数
	public int getnFieldType() {
		return nFieldType;
	}
	public void setnFieldType(int nFieldType) {
		this.nFieldType = nFieldType;
	}
	public String getStrFieldName() {
		return strFieldName;
	}
	public void setStrFieldName(String strFieldName) {
		this.strFieldName = strFieldName;
	}
	public int getnWidth() {
		return nWidth;
	}
	public void setnWidth(int nWidth) {
		this.nWidth = nWidth;
	}
	public int getnDecimals() {
		return nDecimals;
	}
	public void setnDecimals(int nDecimals) {
		this.nDecimals = nDecimals;
	}
	/**
	 * Leaves type, width and decimals at 0 and the name null.
	 */
	public Attribute() {
		super();
	}
	public Attribute(int nFieldType, String strFieldName, int nWidth, int nDecimals) {
		super();
		this.nFieldType = nFieldType;
		this.strFieldName = strFieldName;
		this.nWidth = nWidth;
		this.nDecimals = nDecimals;
	}
	
	
}
