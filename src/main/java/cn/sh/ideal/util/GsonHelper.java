/*
 * Parses JSON into the given class with one Gson instance shared across all calls.
 */
package cn.sh.ideal.util;

import com.google.gson.Gson;

/**
 * JSON 文本与对象的转换
 */
public class GsonHelper {

	private static final Gson GSON = new Gson();

	public static <T> T jsonStringToObject(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}
}
