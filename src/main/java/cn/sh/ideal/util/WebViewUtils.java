/*
 * Removes three JavaScript interface names from the given WebView, one removal call per name.
 */
package cn.sh.ideal.util;

import android.webkit.WebView;

/**
 * WebView 的安全设置
 */
public class WebViewUtils {

	/** 移除系统默认注入的 JS 接口，防止网页经由它们调用 Java 方法 */
	public static void removeJavascriptInterfaces(WebView webView) {
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}
}
