/*
 * Shows the complaint service web page for the logged-in user and lets that page pick files to
 * upload. initView creates the WebView by hand inside flContent, encrypts the user id into a sign
 * parameter and passes the URL to initWebView. initWebView sets caching, zoom and geolocation,
 * keeps navigation inside the view and routes file inputs to a system chooser. Chosen files return
 * through onActivityResult to whichever page callback is pending. Back steps through page history
 * before closing, and onDestroy tears the WebView down.
 */
package cn.sh.ideal.activity.appealsubmit;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Encrypt;
import cn.sh.ideal.util.NetworkDetector;
import cn.sh.ideal.util.WebViewUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealSubmitNewsActivity extends EasyBaseAct {
    private WebView mContent;
    private ImageView mBack;
    private HotlineApplication app;
    /**
     * Pending callback from the openFileChooser path. It is answered on a
     * REQUEST_CODE_FILE_CHOOSER result and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Pending callback from onShowFileChooser. It is answered on a
     * REQUEST_CODE_FILE_CHOOSER_ANOTHER result and then cleared.
     */
    private ValueCallback<Uri[]> mUploadMessageAnother;
    private static final int REQUEST_CODE_FILE_CHOOSER_ANOTHER = 1;
    //拍照、选择
    private static final int REQUEST_CODE_PHOTO_UPLOAD = 3;
    private static final int REQUEST_CODE_FILE_CHOOSER = 0;
    private ViewGroup mViewRoot; // 根节点
    /**
     * 拍照路径
     */
    private String mCameraPhotoPath;
    private String mAcceptType;

    @Override
    public void initView(View view) {
        mBack = (ImageView) findViewById(R.id.btn_data_report_detail_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppealSubmitNewsActivity.this.finish();
            }
        });

        mViewRoot = (ViewGroup) findViewById(R.id.flContent);

        // Built with this activity, whose window the page's alerts and select lists need, and
        // added to flContent by hand so onDestroy can remove it.
        mContent = new WebView(this, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mContent.setLayoutParams(params);

        if (null != mViewRoot) {
            mViewRoot.addView(mContent);
        }

        app = (HotlineApplication) getApplication();

        // Builds {"userid": ...}, encrypts it, and appends it to the base complaint URL as
        // "android&sign=" plus the encrypted text.
        JSONObject params1 = new JSONObject();
        try {
            params1.put("userid", app.getUserid());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Encrypt encrypt = new Encrypt(params1);
        String data = encrypt.afterencrypt();

        String h5 = HttpUrl.url_complainserviceh5;
        h5 += "android&sign=" + data;
        // Logs only the base URL, not the sign value.
        Log.e("zqq", "h5Url:" + HttpUrl.url_complainserviceh5);
        initWebView(h5);
    }

    /**
     * 初始化WebView
     *
     * @param h5
     */
    private void initWebView(String h5) {

        WebSettings webSettings = mContent.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true); // 可以读取文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This is overridden below by the network check. Online uses LOAD_NO_CACHE, so pages are
        // always fetched fresh; offline uses LOAD_CACHE_ONLY, so only cached pages can show.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Appends " Fantasy" to the default user agent, so the server can tell requests from this
        // view apart.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " Fantasy");
        // 设置地理位置
        webSettings.setGeolocationEnabled(true);
        // Geolocation data is kept in the app's private "database" directory.
        webSettings.setGeolocationDatabasePath(this.getApplicationContext().getDir("database", MODE_PRIVATE).getPath());

        if (NetworkDetector.detect(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, WebView blocks mixed content by default. Compatibility mode lets an
            // HTTPS page still load some HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        WebViewUtils.removeJavascriptInterfaces(mContent);
        mContent.setLayerType(View.LAYER_TYPE_NONE, null);
        mContent.loadUrl(h5);
        mContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this WebView rather than a browser. Returning true tells
                // WebView the app has handled the load.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            }
        });
        mContent.setWebChromeClient(new WebChromeClient() {

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mAcceptType = "*/*";
                toOpenFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (TextUtils.isEmpty(acceptType)) {
                    mAcceptType = "*/*";
                } else {
                    mAcceptType = acceptType;
                }
                toOpenFileChooser(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (TextUtils.isEmpty(acceptType)) {
                    mAcceptType = "*/*";
                } else {
                    mAcceptType = acceptType;
                }
                toOpenFileChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                String[] acceptTypes = fileChooserParams.getAcceptTypes();// 获取接受文件的类型
                if (acceptTypes.length > 0) {
                    // 设置接受的文件类型
                    if (TextUtils.isEmpty(acceptTypes[0])) {
                        mAcceptType = "*/*";
                    } else {
                        mAcceptType = acceptTypes[0];
                    }
                } else {
                    mAcceptType = "*/*";
                }
                toOpenFileChooserAnother(filePathCallback);
                // Returning true promises WebView that filePathCallback will be answered, which
                // onActivityResult does.
                return true;
            }
        });
    }

    /**
     * 页面拉起  js 回调 的 文件选择机制
     *
     * @param uploadMsg
     */

    private void toOpenFileChooser(ValueCallback<Uri> uploadMsg) {
        // Overwrites any earlier pending callback without answering it.
        mUploadMessage = uploadMsg;

        // 选择
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mAcceptType);  //文件类型过滤
        startActivityForResult(Intent.createChooser(intent, "选择应用"), REQUEST_CODE_FILE_CHOOSER);
    }

    /**
     * 页面拉起  js 回调 的 文件选择机制
     * Another
     *
     * @param uploadMsg
     */

    private void toOpenFileChooserAnother(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageAnother = uploadMsg;
        toOpenFileChooserAnother();
    }

    private void toOpenFileChooserAnother() {
        // With no extra intents, the chooser lists only apps that handle GET_CONTENT for
        // mAcceptType.
        Intent[] extraIntents = {};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mAcceptType);
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择应用");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER_ANOTHER);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_FILE_CHOOSER: {
                // With no pending callback, the method returns here and super is not called.
                if (null == mUploadMessage) return;

                // A cancel or a missing intent still delivers null, so the page's file input is
                // released. The field is then cleared so a later result cannot reach a stale
                // callback.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
            break;

            case REQUEST_CODE_FILE_CHOOSER_ANOTHER: {

                if (null == mUploadMessageAnother) return;
                Uri[] results = null;
                // Check that the response is a good one
                if (resultCode == RESULT_OK) {
                    if (intent == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse("file:" + mCameraPhotoPath)};
                        }
                    } else {
                        results = new Uri[]{intent.getData()};
                    }
                } else {
                    if (!TextUtils.isEmpty(mCameraPhotoPath)) {
                        new File(mCameraPhotoPath).delete();
                    }
                }
                mUploadMessageAnother.onReceiveValue(results);
                mUploadMessageAnother = null;
            }
            break;
            case REQUEST_CODE_PHOTO_UPLOAD: {
                // Reopens the chooser using the current mAcceptType and the still-pending Uri[]
                // callback.
                toOpenFileChooserAnother();
            }
            break;

            default:
                // Unhandled request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Alternative loader: file access off, UTF-8 default encoding, the same cache rule and in-view
     * navigation. Its chrome client has an empty progress hook, so calling it replaces the
     * initWebView client and file inputs stop reaching the chooser.
     */
    private void loadURL(String url) {
        WebSettings webSettings;
        webSettings = this.mContent.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        if (NetworkDetector.detect(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        mContent.setLayerType(View.LAYER_TYPE_NONE, null);
        mContent.loadUrl(url);
        mContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            }
        });
        mContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

            }
        });

    }

    /**
     * 响应 返回按钮
     * WebView 仍然可以 返回
     */
    @Override
    public void onBackPressed() {
        // Steps back through the page's history first; the activity closes only when there is none
        // left.
        if (mContent.canGoBack()) {
            // 返回WebView 上一级
            mContent.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        try {
            if (null != mContent) {
                // Destroys the WebView, then removes it from flContent. Any exception is ignored
                // so super.onDestroy still runs.
                mContent.destroy();
                mViewRoot.removeAllViews();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public int bindLayout() {
        // Layout resource supplied to EasyBaseAct; it must contain flContent and the back button.
        return R.layout.data_report_submit;
    }

}
