/*
 * Shows the help page and sends the feedback button to the feedback form for a logged-in user or
 * to the login screen otherwise, storing the value 4 on the application object first.
 */
package cn.sh.ideal.activity.aboutus;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.loginregister.LoginActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;


public class HelpFeedbackActivity extends EasyBaseAct {

	private ImageView	mBack;
	private Button	mbtnFeedBack;
	private HotlineApplication 	app;

	@Override
	public void initView(View view) {
		app = (HotlineApplication)getApplication();
		mBack = (ImageView) findViewById(R.id.btn_help_feedback_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mbtnFeedBack = (Button)findViewById(R.id.btn_help_feedback);
		mbtnFeedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored in both branches, whether or not the user is logged in.
				app.setIntentfrom(4);
				if (app.getLoginstatus()) {
					Intent intent1 = new Intent(HelpFeedbackActivity.this,
							FeedbackActivity.class);
					startActivity(intent1);
				} else {
					Intent intent2 = new Intent(HelpFeedbackActivity.this,
							LoginActivity.class);
					startActivity(intent2);
				}
			}
		});
	}
	
	
	@Override
	public int bindLayout() {
		return R.layout.help_feedback;
	}
}
