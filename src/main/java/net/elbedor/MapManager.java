package net.elbedor;

import android.content.Context;

/**
 * 地图引擎使用的全局上下文，由 MapView 创建时写入
 */
public class MapManager {

	/**
	 * This is null until a MapView has been created.
	 */
	public static Context context;
}
