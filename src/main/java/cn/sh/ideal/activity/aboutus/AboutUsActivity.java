/*
 * Lists the about-us entries and routes each row to its screen. The initView(View) callback
 * delegates to a private no-argument overload that finds the rows and registers this activity as
 * their click listener, so one onClick switch on the view id picks the target. The call row goes
 * through a confirmation dialog and a runtime CALL_PHONE request before dialing.
 */
package cn.sh.ideal.activity.aboutus;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.util.IOSDialog;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class AboutUsActivity extends EasyBaseAct implements View.OnClickListener {
	private RelativeLayout		mrlHotline;
	private RelativeLayout		mrlCall;
	private RelativeLayout		mrlVersion;
	private RelativeLayout		mrlService;
	private ImageView			mBack;
	private RelativeLayout		mrlHelp;
	private RelativeLayout		rl_share;
	
	@Override
	public void initView(View view) {
		// Calls the private overload below, not itself, because the argument list differs.
		initView();
	}
	
	private void initView() {
		mBack = (ImageView)findViewById(R.id.btn_about_us_back);
		// The back arrow has its own listener and is not part of the onClick switch.
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mrlHotline = (RelativeLayout)findViewById(R.id.hotline_info);
		mrlHotline.setOnClickListener(this);
	
		mrlCall = (RelativeLayout)findViewById(R.id.call12345);
		mrlCall.setOnClickListener(this);
		
		mrlVersion = (RelativeLayout)findViewById(R.id.version_info);
		mrlVersion.setOnClickListener(this);
		
		mrlService = (RelativeLayout)findViewById(R.id.service_info);
		mrlService.setOnClickListener(this);
		
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_share.setOnClickListener(this);
		
		mrlHelp = (RelativeLayout)findViewById(R.id.help_feedback);
		mrlHelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Ids not listed fall through with no action.
		switch (v.getId()) {
		case R.id.call12345 :
			IOSDialog.showDial(AboutUsActivity.this
		               , getString(R.string.system_notify)
				       , getString(R.string.dial)
				       , ""
				       , new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Runs only when the dialog's confirm listener fires; the permission
						// result decides whether anything happens.
						RxPermissions.getInstance(AboutUsActivity.this)
						.request(Manifest.permission.CALL_PHONE)
						.subscribe(new Action1<Boolean>() {
							
							@Override
							public void call(Boolean grant) {
								// A denied permission ends silently with no call and no message;
								// ACTION_CALL dials without showing the dialer, which is why the
								// permission is needed.
								if (grant) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02112345"));
									startActivity(intent);	
								}
							}
						});
					}
				}, null);
			break;
		case R.id.hotline_info :
			startActivity(new Intent(AboutUsActivity.this,HotlineInfoActivity.class));
			break;
		case R.id.rl_share : 
			startActivity(new Intent(AboutUsActivity.this,ShareActivity.class));
			break;
		case R.id.help_feedback :
			startActivity(new Intent(AboutUsActivity.this,HelpFeedbackActivity.class));
			break;
		case R.id.version_info :
			startActivity(new Intent(AboutUsActivity.this, VersionInfoActivity.class));
			break;
		case R.id.service_info :
			startActivity(new Intent(AboutUsActivity.this, ServiceInfoActivity.class));
			break;
		}
	}

	

	@Override
	public int bindLayout() {
		return R.layout.about_us;
	}
}
