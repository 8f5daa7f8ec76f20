/*
 * Shows a remote report page in a com.tencent.smtt WebView that is built in code rather than
 * declared in the layout. initView creates the view, fills the flContent container with it, then
 * calls loadURL. loadURL sets the settings, chooses a cache mode from current connectivity and
 * loads the fixed report address. onDestroy destroys the WebView and empties the container before
 * the base teardown runs.
 */
package cn.sh.ideal.activity.datareport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.util.NetworkDetector;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DataReportDetailActivity extends EasyBaseAct {

    private ImageView mBack;

    private ViewGroup mViewRoot;

    private WebView mContent;

    @Override
    public void initView(View view) {
        mBack = (ImageView) findViewById(R.id.btn_data_report_detail_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mViewRoot = (ViewGroup) findViewById(R.id.flContent);
        // The view is built with the application context, so its context is the application and
        // not this activity.
        mContent = new WebView(HotlineApplication.getIns().getApplicationContext(), null);

        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContent.setLayoutParams(mLayoutParams);
        // If the container is missing, the WebView is never shown but loadURL below still runs on
        // it.
        if (mViewRoot != null) {
            mViewRoot.addView(mContent);
        }
        loadURL(HttpUrl.url_dailybroadcastservice);

    }

    private void loadURL(String url) {
        WebSettings mWebSettings = mContent.getSettings();
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");

        // Online, pages are always fetched fresh with LOAD_NO_CACHE. Offline, only cached copies
        // are served, so a page never loaded before fails to load.
        if (NetworkDetector.detect(this)) {
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        mContent.setLayerType(View.LAYER_TYPE_NONE, null);

        mContent.loadUrl(url);

        mContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every followed link is loaded into this same WebView, and returning true marks
                // the URL as handled, so no external browser is opened.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {


            }
        });

        mContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {

            }

        });

    }


    @Override
    public int bindLayout() {
        return R.layout.data_report_detail;
    }


    @Override
    protected void onDestroy() {
        // Exceptions during teardown are swallowed so that super.onDestroy is always reached. If
        // mViewRoot was null, removeAllViews throws and this catch absorbs it.
        try {
            if (mContent != null) {
                mContent.destroy();
                mViewRoot.removeAllViews();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
