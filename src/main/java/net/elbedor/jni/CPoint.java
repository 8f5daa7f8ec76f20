package net.elbedor.jni;

/**
 * shape 文件中的一个坐标点，由 JNIShape 读出
 */
public class CPoint {

	/**
	 * Public fields are read and written directly, with no checks.
	 */
	public double x;
	public double y;
}
