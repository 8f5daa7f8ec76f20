/*
 * Shows one web page inside this screen: the address arrives as the "url" extra of the launching
 * intent, a WebView is built in code and placed in the flContent container, and loadURL configures
 * it before loading. Both the first load and every link the page follows pass through isWebUrl, so
 * only http and https addresses are loaded. The view is torn down in onDestroy.
 */
package cn.sh.ideal.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.util.NetworkDetector;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DDTActivity extends EasyBaseAct {

	private ImageView mBack;
	private Intent intent;
	private ViewGroup mViewRoot;
	private WebView mContent;

	@Override
	public void initView(View view) {

		initView();
	}

	private void initView() {

		mBack = (ImageView) findViewById(R.id.btn_news_detail_back);
		
		TextView syjw = (TextView) findViewById(R.id.title);
		syjw.setText("点点通");
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// If reading the extra throws, targeturl stays empty; a missing extra gives null. isWebUrl
		// rejects both, so the view stays blank.
		String targeturl="";
		try {
			intent = getIntent();
			targeturl = intent.getStringExtra("url");
		} catch (Exception e) {
			e.printStackTrace();
		}


		mViewRoot = (ViewGroup) findViewById(R.id.flContent);
		// The view uses the application context and is attached only if flContent exists; without
		// the container it is still configured and loaded but never shown.
		mContent = new WebView(HotlineApplication.getIns().getApplicationContext(), null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mContent.setLayoutParams(params);
		if(null != mViewRoot) {
			mViewRoot.addView(mContent);
		}
		loadURL(targeturl);
	}

	private void loadURL(String targeturl) {
		WebSettings webSettings = mContent.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");

		// Cache mode follows connectivity: when online, pages bypass the cache; when offline, they
		// come from the cache alone, so a page never cached cannot load.
		if (NetworkDetector.detect(this)) {//网络已连接
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {//无网络
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		webSettings.setJavaScriptEnabled(true);
		mContent.removeJavascriptInterface("searchBoxJavaBridge_");
		mContent.removeJavascriptInterface("accessibility");
		mContent.removeJavascriptInterface("accessibilityTraversal");

		mContent.setLayerType(View.LAYER_TYPE_NONE,null);



		// A non-web first address is skipped here, but the clients below are still installed.
		if (isWebUrl(targeturl)) {
			mContent.loadUrl(targeturl);
		}
		mContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true claims every navigation: web links are reloaded into this same
				// view and any other scheme, such as tel:, is dropped.
				if (isWebUrl(url)) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

		});

		mContent.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

		});
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mContent is null only when initView never ran; child views are removed before destroy.
		if (null != mContent) {
			mContent.removeAllViews();
			mContent.destroy();
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.news_detail;
	}

}
