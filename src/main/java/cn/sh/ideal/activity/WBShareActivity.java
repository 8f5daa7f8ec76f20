/*
 * Receives the result of a Weibo share and sends the user back to ShareActivity. The SDK object is
 * built and registered in onCreate, then onCreate (after a restore) and onNewIntent hand the
 * current intent to it, and it reports the outcome through onResponse. Clicks and the back key
 * reopen ShareActivity with one tag extra, which ShareActivity reads in onResume to decide whether
 * to close or show its share board again.
 */
package cn.sh.ideal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.ideal.activity.aboutus.ShareActivity;
import cn.sh.ideal.util.StaticMethod;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

public class WBShareActivity extends Activity implements IWeiboHandler.Response,View.OnClickListener{
	
	private ImageView btn_about_us_back;
	private Button btn_share;
	
	/**
	 * Extra keys read by ShareActivity; each is sent with itself as the value, and the receiver
	 * compares them with TextUtils.equals.
	 */
	public static final String BTN_SHARE_TAG = "btn_share_tag";
	public static final String IMG_BACK_TAG = "img_back_tag";
	public static final String BACK_KEY_TAG = "back_key_tag";
	
    private IWeiboShareAPI  mWeiboShareAPI = null;
    
	public static final String KEY_SHARE_TYPE = "key_share_type";
    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share);
	    
		btn_about_us_back = (ImageView) findViewById(R.id.btn_about_us_back); 
		btn_share = (Button) findViewById(R.id.btn_share);
		
		btn_about_us_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        
        mWeiboShareAPI.registerApp();
        
		// Only a recreated activity re-reads the launching intent here; if the SDK does not accept
		// it as a response, the screen closes.
		if (savedInstanceState != null) {
			boolean success = mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			if (!success) {
				finish();
			}
        }
	}


	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest response intent.
		setIntent(intent);
		boolean success = mWeiboShareAPI.handleWeiboResponse(intent, this);
		if (!success) {
			finish();
		}
	}
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
        	finish();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            // A cancelled share does not call finish here; StaticMethod.backQuery takes over.
            StaticMethod.backQuery(this);
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            Toast.makeText(this, 
                    "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
        	finish();
            break;
        default:
        	finish();
            break;
        }
    }


	@Override
	public void onClick(View v) {
		Intent intent = new Intent(WBShareActivity.this,ShareActivity.class);
		
		// Ids other than the two buttons still start ShareActivity, just with no tag extra.
		switch (v.getId()) {
		case R.id.btn_about_us_back :
			intent.putExtra(IMG_BACK_TAG, IMG_BACK_TAG);
			break;
		case R.id.btn_share : 
			intent.putExtra(BTN_SHARE_TAG, BTN_SHARE_TAG);
			break;
		}
		
		startActivity(intent);
		
        finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(WBShareActivity.this,ShareActivity.class);
		intent.putExtra(BACK_KEY_TAG, BACK_KEY_TAG);
		startActivity(intent);
		
        finish();
	}
}
