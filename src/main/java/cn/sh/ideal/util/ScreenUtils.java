package cn.sh.ideal.util;

/**
 * 输入内容的检查
 */
public class ScreenUtils {

	/** 文字长度超过 max 时返回 true */
	public static boolean handleText(String text, int max) {
		// Exactly max characters is allowed. Length counts UTF-16 units, and null text throws.
		return text.length() > max;
	}
}
