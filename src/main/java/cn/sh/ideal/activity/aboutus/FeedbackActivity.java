/*
 * Sends the user's feedback text to the server and waits at most 20 seconds for an answer. Each
 * submit shows a shared loading dialog, arms a Timer and posts a JSON request; the reply listener
 * and the Timer's task both report through one Handler, which dismisses the dialog, toasts, and
 * closes the screen when the reply matches the feed_success string. The Handler is built in
 * initView, before the submit button gets its listener.
 */
package cn.sh.ideal.activity.aboutus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.view.MyLoading;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;


public class FeedbackActivity extends EasyBaseAct {


	private ImageView mBack;
	private EditText metContent;
	private Button mbtnSubmit;
	private HotlineApplication app;
	private String username;
	private String content;
	private Context mContext;
	private String returnCode;

	private Handler handler;
	private static final int SUCCESS = 1;
	private static final int TIME_OUT = 0;
	/**
	 * 20000 ms is 20 seconds before TIME_OUT is sent.
	 */
	private static final int TIME_LIMIT = 20000;
	private Timer timer;

	@Override
	public void initView(View view) {
		mContext = this;
		app = (HotlineApplication) getApplication();
		// UI work from both the Timer thread and the network reply is routed through this Handler
		// by message code.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// TIME_OUT only ends the fired timer, closes the dialog and warns about the network.
				// A reply that comes later is still handled under SUCCESS.
				switch (msg.what) {
				case TIME_OUT:
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(FeedbackActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				case SUCCESS:
					Bundle bundle = msg.getData();
					String returnValue = bundle.getString("returnValue");
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(FeedbackActivity.this, returnValue, Toast.LENGTH_SHORT).show();
					// Only an exact match with the success string closes the screen; any other
					// description is shown and the form stays open for another try.
					if (getString(R.string.feed_success).equals(returnValue)) {
						InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(metContent.getWindowToken(), 0);
						finish();
					}
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			};
		};

		metContent = (EditText) findViewById(R.id.feedback_content);
		
		mBack=(ImageView) findViewById(R.id.btn_feedback_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard tied to the content field before finishing.
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(metContent.getWindowToken(), 0);
				finish();
			}
		});
		mbtnSubmit = (Button) findViewById(R.id.btn_feedback_submit);
		
		mbtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				posthttp();
			}
		});
	}
	

	/**
	 * Each submit cancels the earlier Timer and makes a new one, so only the latest one runs.
	 */
	protected void posthttp() {

		try {
			// The username comes from the application object; org.json drops a key whose value is
			// null, so a missing username is left out of the request.
			username = app.getUsername();
			// Empty text is sent as is; nothing checks length or blanks before posting.
			content = metContent.getText().toString();
			MyLoading.getLoadingDialog(mContext).show();
			
			if (timer != null) timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask(){

				@Override
				public void run() {
					// Runs on the Timer's own thread, so it only posts TIME_OUT and lets the
					// Handler touch the UI.
					sendTimeOutMsg();
				}
				
				private void sendTimeOutMsg() {
					Message msg = new Message();
					msg.what = TIME_OUT;
					handler.sendMessage(msg);
				}
				
			}, TIME_LIMIT);
			
			
			
			JSONObject json = new JSONObject();
			json.put("callMethod", "addfeedback");
			json.put("username", username);
			json.put("content", content);
			// Version and platform are fixed values sent with every request.
			json.put("appversion", "V1.0");
			json.put("platform", "1");
			HttpPostNoFile posfile = new HttpPostNoFile(new HttpPostNoFile.PostListener() {

				@Override
				public void onSuccess(String result) {
					try {
						// A reply that fails to parse sends no message; the dialog then stays
						// until TIME_OUT closes it.
						JSONObject backJson = new Decrypt(result).result();
						returnCode = backJson.getString("returnDesc");
						Bundle bundle = new Bundle();
						bundle.putString("returnValue", returnCode);
						// obtainMessage sets both the target handler and the what code, so only
						// the bundle needs adding.
						Message msg = handler.obtainMessage(SUCCESS);
						msg.setData(bundle);
						handler.sendMessage(msg);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String erro) {
				}
			});
			try {
				posfile.Uploadpost(json, HttpUrl.url_system);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			// A JSONException while building the request skips the post, but the dialog and Timer
			// are already running, so TIME_OUT still closes the dialog after 20 seconds.
			e.printStackTrace();
		}
	}


	@Override
	public int bindLayout() {
		
		return R.layout.feedback;
	}	

}
