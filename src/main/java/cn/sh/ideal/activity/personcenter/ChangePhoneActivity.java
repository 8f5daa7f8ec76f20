/*
 * Lets a logged-in user replace their mobile number with two requests: one asks the server to send
 * a verification code to the new number, the other submits that number together with the code.
 * Each click handler builds a JSON body with the user name, the device id and a millisecond
 * timestamp, posts it to HttpUrl.url_user, and starts a Timer that posts TIME_OUT if no reply
 * comes within TIME_LIMIT. Replies are decrypted and must echo the mobile, device id and timestamp
 * that were sent. Matching replies reach the Handler, which dismisses the loading dialog, cancels
 * the timer and shows the server's description. Both requests share the timer field, so only the
 * latest request can time out.
 */
package cn.sh.ideal.activity.personcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import cn.sh.ideal.util.AppUtil;
import cn.sh.ideal.view.MyLoading;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends EasyBaseAct{
	
	private ImageView mBack;
	private EditText metCode,metPhone;
	private Button mbtnSendCode,mbtnSubmit;
	/**
	 * Hold the values read from the inputs at the latest click; the reply callbacks compare
	 * against phone as it is when the reply arrives, and a successful submit stores it in the
	 * application.
	 */
	private String code,phone;
	private Handler handler;
	private HotlineApplication app;
	private Timer timer;
	private Context mContext;
	
	private static final int SEND_CODE = 1;//发送验证码
	private static final int SUBMIT = 2;//提交
	private static final int CHECK_ERROR = 3;//校验出错
	private static final int TIME_OUT = 0;
	/**
	 * Milliseconds before the Timer reports a timeout, here 30 s.
	 */
	private static final int TIME_LIMIT = 30000;
	/**
	 * Last server returnDesc; it is the toast text and the value compared with the success
	 * strings.
	 */
	private String returnCode;
	private String username;
	
	@Override
	public int bindLayout() {
		return R.layout.change_phone;
	}

	@Override
	public void initView(View v) {
		mContext = this;
		app = (HotlineApplication) getApplication();
		// Created before the buttons are wired so the Timer task and reply callbacks have a
		// target; the no-argument constructor binds it to the looper of the thread running
		// initView, so the switch below runs there and may touch views and toasts.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// The fired timer is cancelled so its thread ends. If the reply arrives later,
				// the matching case still shows its result.
				case TIME_OUT:
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangePhoneActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				case SEND_CODE:
					String returnValue = msg.getData().getString("returnValue");
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangePhoneActivity.this, returnValue, Toast.LENGTH_SHORT).show();
					// 验证码发送成功
					if(getString(R.string.messageSendSuc).equals(returnValue)){
						// Success is detected only by exact equality with the string resource, so
						// any other description leaves the button as it was.
						mbtnSendCode.setBackgroundResource(R.drawable.btn_sended_code);
						// Counts down 60 s in 1 s steps; while it runs the button cannot be
						// clicked and shows the seconds left, which blocks a resend until
						// onFinish.
						TimeCount timeCount = new TimeCount(60000, 1000);
						timeCount.start();
					}
					break;

				case SUBMIT:
					String returnV = msg.getData().getString("returnValue");
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangePhoneActivity.this, returnV, Toast.LENGTH_SHORT).show();
					// Only an exact match with the changeNumber string counts as success: the new
					// number goes into the application state and the screen closes, otherwise the
					// user stays on the form.
					if(getString(R.string.changeNumber).equals(returnV)){
						app.setMobile(phone);
						finish();
					}
					break;
				case CHECK_ERROR:
					// The reply did not echo the request, so no server text is shown.
					Toast.makeText(ChangePhoneActivity.this, "请求结果校验失败！", Toast.LENGTH_SHORT).show();
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// The no-argument overload wires the views and listeners once the handler exists.
		initView();
	}
	
	private void initView(){
		// Read once here; codeSend sends it under the key username, mobileUpdate under userName.
		username = app.getUsername();
		metCode = (EditText) findViewById(R.id.change_phone_code);
		metPhone = (EditText) findViewById(R.id.new_phone);
		mBack = (ImageView) findViewById(R.id.btn_change_phone_back);
		mBack.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			    imm.hideSoftInputFromWindow(metCode.getWindowToken(), 0); //强制隐藏键盘  
				finish();	
			 }
		});
		mbtnSendCode = (Button) findViewById(R.id.btn_change_phone_code_send);
		mbtnSendCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				phone = metPhone.getText().toString();
				// Any non-empty text is sent as the number; only an empty field shows the inputNum
				// prompt.
				if (phone!=null&&!phone.equals(""))
				{
					try{
						MyLoading.getLoadingDialog(mContext).show();
						// A new Timer is created for every click and replaces the field; the
						// earlier one is cancelled first.
						if (timer != null) timer.cancel();
						timer= new Timer();
						timer.schedule(new TimerTask(){
							@Override
							public void run() {
								  sendTimeOutMsg();
							}
							private void sendTimeOutMsg() {
								 Message msg = new Message();
								 msg.what = TIME_OUT;
								 handler.sendMessage(msg);
							 }
						},TIME_LIMIT);
						// Kept final so the reply callback can check that the server echoed the
						// same values, pairing each reply with this request; a reply carrying an
						// older tstamp fails the check.
						final String sCurrentTimeMillis = String.valueOf(System.currentTimeMillis());
						final String deviceId = AppUtil.getDeviceUuid(ChangePhoneActivity.this);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("callMethod", "codeSend");
						jsonObject.put("mobile", phone);
						jsonObject.put("username",username);
						jsonObject.put("deviceId",deviceId);
						jsonObject.put("tstamp", sCurrentTimeMillis);
						jsonObject.put("effect", "upmobile");
						
						HttpPostNoFile nf = new HttpPostNoFile(new HttpPostNoFile.PostListener(){
							 @Override
							 public void onSuccess(String obj) {
							    try {
							    	// A missing returnDesc, mobile, deviceId or tstamp throws
							    	// JSONException, which is only logged; no message is sent, so
							    	// the dialog stays until the 30 s timer fires.
							    	JSONObject json = new Decrypt(obj).result();
									returnCode = json.getString("returnDesc");
									String checkMobile = json.getString("mobile");
									String checkDeviceId = json.getString("deviceId");
									String checkTstamp = json.getString("tstamp");
									// All three echoed values must match exactly; phone is the
									// field's current value, so a later click that changed the
									// number makes this reply fail.
									if(!phone.equals(checkMobile) || !deviceId.equals(checkDeviceId) || !sCurrentTimeMillis.equals(checkTstamp)){
										Message msg = handler.obtainMessage(CHECK_ERROR);
										handler.sendMessage(msg);
										return;
									}
									Bundle bundle = new Bundle();
									bundle.putString("returnValue", returnCode);
									Message msg = handler.obtainMessage(SEND_CODE);
					    			msg.setData(bundle);
					    			handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							 }

							 // Empty, so after a transport error only the timer ends the wait.
							 @Override
							 public void onError(String error) {
								
							 }											
						});
						
						try {
							// An IOException is only logged; the timer already started still
							// reports a timeout.
							nf.Uploadpost(jsonObject,HttpUrl.url_user);
						} catch (IOException e) {
							e.printStackTrace();
						}	
					}catch (JSONException e){
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ChangePhoneActivity.this, getString(R.string.inputNum), Toast.LENGTH_SHORT).show();
				}		 
			}   	
		});	
		
		mbtnSubmit = (Button) findViewById(R.id.btn_change_phone_submit);
		mbtnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				phone = metPhone.getText().toString();
				code = metCode.getText().toString();
				// Both fields must be non-empty; an empty number is reported before an empty code.
				if (phone!=null&&!phone.equals(""))
				{
					if (code!=null&&!code.equals(""))
					{
						try{
							MyLoading.getLoadingDialog(mContext).show();
							if (timer != null) timer.cancel();
							timer=new Timer();
							timer.schedule(new TimerTask(){
								 @Override
								 public void run() {
									  sendTimeOutMsg();
								 }
								 private void sendTimeOutMsg() {
								   Message msg = new Message();
								   msg.what = TIME_OUT;
								   handler.sendMessage(msg);
								 }
							}, TIME_LIMIT);
							final String sCurrentTimeMillis = String.valueOf(System.currentTimeMillis());
							final String deviceId = AppUtil.getDeviceUuid(ChangePhoneActivity.this);
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("callMethod", "mobileUpdate");
							jsonObject.put("userName", username);
							jsonObject.put("code", code);
							jsonObject.put("mobile", phone);
							jsonObject.put("deviceId",deviceId);
							jsonObject.put("tstamp", sCurrentTimeMillis);
							
							// Same echo check as the send-code reply, but a match is routed to the
							// SUBMIT case.
							HttpPostNoFile nf = new HttpPostNoFile(new HttpPostNoFile.PostListener(){									
							    @Override
							    public void onSuccess(String obj) {
									try {
										JSONObject json = new Decrypt(obj).result();
										returnCode = json.getString("returnDesc");
										String checkMobile = json.getString("mobile");
										String checkDeviceId = json.getString("deviceId");
										String checkTstamp = json.getString("tstamp");
										
										if(!phone.equals(checkMobile) || !deviceId.equals(checkDeviceId) || !sCurrentTimeMillis.equals(checkTstamp)){
											Message msg = handler.obtainMessage(CHECK_ERROR);
											handler.sendMessage(msg);
											return;
										}
									
										Bundle bundle = new Bundle();
										bundle.putString("returnValue", returnCode);
										Message msg = handler.obtainMessage(SUBMIT);
						    			msg.setData(bundle);
						    			handler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							    @Override
							    public void onError(String error) {

							    }										
							});	
							
							try {
								nf.Uploadpost(jsonObject,HttpUrl.url_user);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(ChangePhoneActivity.this, getString(R.string.inputComfirm), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ChangePhoneActivity.this, getString(R.string.inputNum), Toast.LENGTH_SHORT).show();
				}	
			}
		});
	}	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a scheduled task from posting TIME_OUT after the screen has closed.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Drives the resend lockout on the send-code button: each tick disables it and writes the
	 * seconds left, and onFinish restores the idle background, label and clickability.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			mbtnSendCode.setBackgroundResource(R.drawable.btn_send_code);
			mbtnSendCode.setText(R.string.snd_valid_code);
			mbtnSendCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mbtnSendCode.setClickable(false);
			// Integer division truncates, so 45,300 ms left shows 45.
			mbtnSendCode.setText(millisUntilFinished / 1000+getString(R.string.seconds));
		}
	}
}
