/*
 * Shows one notice page in an embedded Tencent SDK WebView. The URL arrives as the "url" extra of
 * the launching intent. initView builds the WebView in code, puts it into the flContent container
 * and hands the URL to loadURL, which picks the cache mode from the network state before loading.
 * The back button closes the screen, and onDestroy tears the WebView down.
 */
package cn.sh.ideal.activity.news;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.util.NetworkDetector;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class NewsDetailActivity extends EasyBaseAct {
	private ImageView mBack;
	private WebView mContent;
	private ViewGroup mViewRoot;
	private Intent intent;
	@Override
	public void initView(View view) {

		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.btn_news_detail_back);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("公告栏");
		
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.finish();
			}
		});

		 // Stays empty if reading the intent throws; getStringExtra itself yields null when the
		 // extra is absent.
		 String url = "";
		try {
			intent =getIntent();
			url = intent.getStringExtra("url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		mViewRoot = (ViewGroup) findViewById(R.id.flContent);

			mContent = new WebView(
					HotlineApplication.getIns().getApplicationContext(), null);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			mContent.setLayoutParams(params);
			// Without a flContent container the WebView is never attached, yet loadURL still runs
			// on it.
			if (mViewRoot != null) {
				mViewRoot.addView(mContent);
			}
		
		loadURL(url);
	}

	private void loadURL(String url) {
		WebSettings settings = mContent.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		// When online, every load goes to the network and skips the cache. When offline, only a
		// cached copy can be shown, so a page never loaded before cannot appear.
		if (NetworkDetector.detect(this)) {
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
			mContent.removeJavascriptInterface("searchBoxJavaBridge_");
			mContent.removeJavascriptInterface("accessibility");
			mContent.removeJavascriptInterface("accessibilityTraversal");
			mContent.setLayerType(View.LAYER_TYPE_NONE, null);
			mContent.loadUrl(url);

			
				// Returning true after view.loadUrl keeps every link navigation inside this same
				// WebView.
				mContent.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(
							WebView view, String url) {
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onReceivedError(
							WebView webView, int i,
							String s, String s1) {
					}
				});
				mContent.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(
							WebView webView, int i) {
					}
				});
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
			// removeAllViews runs before destroy, so the WebView drops its children before it is
			// freed.
			if (mContent != null) {
				mContent.removeAllViews();
				mContent.destroy();
			}
		
	}

	@Override
	public int bindLayout() {
		return R.layout.news_detail;
	}
}
