/*
 * Reports hooking in two stages: first whether any listed framework class can be loaded in this
 * process, then whether any listed package is installed. The first hit returns true at once, and
 * false comes only after every name in both lists has failed.
 */
package cn.sh.ideal.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Hook 检测：Xposed、Substrate 等框架的类能加载或其应用已安装即视为被 Hook
 */
public class HookCheck {

	private static final String[] HOOK_CLASSES = {"de.robv.android.xposed.XposedBridge",
			"de.robv.android.xposed.XposedHelpers", "com.saurik.substrate.MS"};
	private static final String[] HOOK_PACKAGES = {"de.robv.android.xposed.installer",
			"org.meowcat.edxposed.manager", "com.saurik.substrate"};

	public static boolean isHook(Context context) {
		for (String name : HOOK_CLASSES) {
			try {
				Class.forName(name);
				return true;
			} catch (ClassNotFoundException e) {
				// 未加载
			}
		}
		PackageManager pm = context.getPackageManager();
		for (String pkg : HOOK_PACKAGES) {
			try {
				// Flag 0 asks only for basic package info; NameNotFoundException means the package
				// is not installed.
				pm.getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// 未安装
			}
		}
		return false;
	}
}
