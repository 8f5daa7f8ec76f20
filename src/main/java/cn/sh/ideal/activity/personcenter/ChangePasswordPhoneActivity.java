/*
 * Checks the signed-in user with a code sent to their phone before opening ChangePasswordActivity.
 * Two buttons share one Handler and one Timer: send-code posts codeSend, submit posts checkCode,
 * and each starts a 30-second Timer whose task posts TIME_OUT. Each reply is decrypted and must
 * echo the mobile, device id and timestamp that were sent. A mismatch becomes CHECK_ERROR, and a
 * match becomes SEND_CODE or SUBMIT carrying the server's description. A successful send starts a
 * 60-second countdown that keeps the send button unclickable, and a mobileSuc reply swaps this
 * screen for ChangePasswordActivity.
 */
package cn.sh.ideal.activity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class ChangePasswordPhoneActivity extends EasyBaseAct {

	private HotlineApplication app; 
	private Button mbtnSendCode; 
	private Button mbtnSubmit; 
	private EditText metCode;
	private TextView mtvPhone;

	private ImageView mBack;

	private String code;
	private String username;
	/**
	 * After the private initView runs this holds the masked number for display. After either
	 * button sends a request it holds the full number, which the reply check compares against.
	 */
	private String phone; 
	/**
	 * The server's returnDesc, written in the HTTP callback and copied into the message Bundle.
	 */
	private String returnCode;

	private Handler handler;
	/**
	 * One-shot watchdog shared by both requests; each click replaces it, so only the newest one is
	 * cancelled.
	 */
	private Timer timer;

	private Context mContext;

	/**
	 * Message codes for the handler; the values only need to be distinct within this class.
	 */
	private final static int TIME_OUT = 0;
	private final static int SEND_CODE = 1;
	private final static int SUBMIT = 2;
	private final static int CHECK_ERROR = 3;

	/**
	 * 30000 ms is 30 seconds before TIME_OUT is posted.
	 */
	private final static int TIME_LIMIT = 30000;

	@Override
	public void initView(View parentView) {
		mContext = this;
		app =  (HotlineApplication) getApplication();

		// Bound to the thread running initView(View), so replies from the HTTP listener and the
		// timer thread update views there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_CODE:
					Bundle b = msg.getData();
					String returnValue = b.getString("returnValue");
					timer.cancel();					
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangePasswordPhoneActivity.this, returnValue, Toast.LENGTH_SHORT).show();
					// Only an exact match with messageSendSuc starts the cooldown; any other
					// description is just shown.
					if (getString(R.string.messageSendSuc).equals(returnValue)) {
						mbtnSendCode.setBackgroundResource(R.drawable.btn_sended_code);
						// 60000 ms in total with a tick every 1000 ms, so the button label counts
						// down for one minute before onFinish restores it.
						new TimeCount(60000, 1000).start();
					}
					break;
				case SUBMIT:
					b = msg.getData();
					returnValue = b.getString("returnValue");
					timer.cancel();					
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangePasswordPhoneActivity.this, returnValue, Toast.LENGTH_SHORT).show();
					if (getString(R.string.mobileSuc).equals(returnValue)) {
						// finish() only marks this screen to close, and startActivity still runs.
						// The next screen opens and this one leaves the back stack.
						finish();
						Intent in = new Intent(ChangePasswordPhoneActivity.this, ChangePasswordActivity.class);
						startActivity(in);
					}
					break;
				// The reply decrypted, but its echoed mobile, device id or timestamp differed from
				// the request, so its description is not shown.
				case CHECK_ERROR:
					Toast.makeText(ChangePasswordPhoneActivity.this, "请求结果校验失败！", Toast.LENGTH_SHORT).show();
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					break;
				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangePasswordPhoneActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};

		initView();
	}

	/**
	 * CountDownTimer calls onTick and onFinish on the thread that started it, here the handler's
	 * thread, so the button can be changed directly.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Countdown over: restores the send button's look and label and makes it clickable again.
		 */
		public void onFinish() {
			mbtnSendCode.setBackgroundResource(R.drawable.btn_send_code);
			mbtnSendCode.setText(R.string.snd_valid_code);
			mbtnSendCode.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			mbtnSendCode.setClickable(false);
			// Whole seconds left, truncated: with 45500 ms left the label shows 45 followed by the
			// seconds string.
			mbtnSendCode.setText((millisUntilFinished / 1000) + getString(R.string.seconds));
		}
	}

	private void initView() {
		username = app.getUsername();
		//验证码
		metCode = (EditText) findViewById(R.id.change_password_code);

		mtvPhone = (TextView) findViewById(R.id.change_password_phone);
		phone=app.getMobile();
		// phone.length() - phone.substring(3).length() is 3 for any number of at least 3
		// characters. The masked form keeps the first 3 characters, adds four asterisks, then
		// keeps everything from index 7, so an 11-character 12345678901 becomes 123****8901. A
		// number shorter than 7 characters makes substring throw.
		phone=phone.substring(0, phone.length() - phone.substring(3).length()) + "****"
				+ phone.substring(7);
		mtvPhone.setText(phone);

		mBack = (ImageView) findViewById(R.id.btn_change_password_phone_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				// Hides the keyboard using the code field's window token before closing.
				imm.hideSoftInputFromWindow(metCode.getWindowToken(), 0);   
				finish();
			}
		});
		mbtnSendCode = (Button) findViewById(R.id.btn_change_password_code_send);
		mbtnSendCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					MyLoading.getLoadingDialog(mContext).show();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							sendTimeOutMsg();
						}
						private void sendTimeOutMsg() {
							Message msg = new Message();
							msg.what = TIME_OUT;
							handler.sendMessage(msg);
						}
					}, TIME_LIMIT);
					// Timestamp and device id are final so the reply listener can compare them
					// with the echoed values; each click makes fresh ones.
					final String sCurrentTimeMillis = String.valueOf(System.currentTimeMillis());
					final String deviceId = AppUtil.getDeviceUuid(ChangePasswordPhoneActivity.this);
					JSONObject obj = new JSONObject();
					// Reloads the full number, replacing the masked text that the private initView
					// stored in phone, because this field is both sent and compared in the reply.
					phone = app.getMobile();
					obj.put("callMethod", "codeSend");
					obj.put("userName", username);
					obj.put("mobile", phone);
					obj.put("deviceId", deviceId);
					obj.put("tstamp", sCurrentTimeMillis);
					// A fixed effect value is sent as well; unlike mobile, deviceId and tstamp, it
					// is not checked in the reply.
					obj.put("effect","uppwd");
					// 上传
					HttpPostNoFile postNoFile = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
						public void onSuccess(String response) {
							try {
								Decrypt decrypt = new Decrypt(response);
								JSONObject jsonObj = decrypt.result();      //服务器返回结果 
								returnCode = jsonObj.getString("returnDesc");
								String resultMobile = jsonObj.getString("mobile");
								String resultDeviceId = jsonObj.getString("deviceId");
								String resultTimeStamp = jsonObj.getString("tstamp");
								// Any mismatch among the three echoed fields sends CHECK_ERROR
								// with no description. As a result, text from a reply that does
								// not match this request is never shown.
								if (!phone.equals(resultMobile) || !deviceId.equals(resultDeviceId) || !sCurrentTimeMillis.equals(resultTimeStamp)) {
									Message msg = handler.obtainMessage(CHECK_ERROR);
									handler.sendMessage(msg);
								} else {
									Bundle b = new Bundle();
									b.putString("returnValue", returnCode);
									Message msg = handler.obtainMessage(SEND_CODE);
									msg.setData(b);
									handler.sendMessage(msg);							
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String error) {
						}
					});
					try {
						postNoFile.Uploadpost(obj, HttpUrl.url_user);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mbtnSubmit = (Button) findViewById(R.id.btn_change_password_phone_next);
		mbtnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				code = metCode.getText().toString();
				//判断验证码是否为空
				if (code == null || code.equals("")) {
					Toast.makeText(ChangePasswordPhoneActivity.this,getString(R.string.inputComfirm), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					//提交验证码 
					MyLoading.getLoadingDialog(mContext).show();
					timer = new Timer();
					timer.schedule(new TimerTask() {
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
					final String deviceId = AppUtil.getDeviceUuid(ChangePasswordPhoneActivity.this);
					JSONObject obj = new JSONObject();
					// Unlike codeSend, this body carries no userName, only code, mobile, deviceId
					// and tstamp.
					obj.put("callMethod", "checkCode");
					obj.put("code", code);
					// Reloads the full mobile, as sending the code does: phone still holds the
					// masked form when no code was sent from this screen.
					phone = app.getMobile();
					obj.put("mobile", phone);
					obj.put("deviceId", deviceId);
					obj.put("tstamp", sCurrentTimeMillis);
					// 上传
					HttpPostNoFile postNoFile = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
						public void onSuccess(String response) {
							try {
								Decrypt decrypt = new Decrypt(response);
								JSONObject jsonObj = decrypt.result();      //服务器返回结果 
								returnCode = jsonObj.getString("returnDesc");
								String resultMobile = jsonObj.getString("mobile");
								String resultDeviceId = jsonObj.getString("deviceId");
								String resultTimeStamp = jsonObj.getString("tstamp");
								// Same echo check as code sending. phone is read when the reply
								// arrives, so it still holds the full number reloaded above unless
								// another click changed it.
								if (!phone.equals(resultMobile) || !deviceId.equals(resultDeviceId) || !sCurrentTimeMillis.equals(resultTimeStamp)) {
									Message msg = handler.obtainMessage(CHECK_ERROR);
									handler.sendMessage(msg);
								} else {
									Bundle b = new Bundle();
									b.putString("returnValue", returnCode);
									Message msg = handler.obtainMessage(SUBMIT);
									msg.setData(b);
									handler.sendMessage(msg);							
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String error) {
						}
					});
					try {
						postNoFile.Uploadpost(obj, HttpUrl.url_user);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public int bindLayout() {
		// Layout for this screen, returned from bindLayout.
		return R.layout.change_password_phone;
	}

}
