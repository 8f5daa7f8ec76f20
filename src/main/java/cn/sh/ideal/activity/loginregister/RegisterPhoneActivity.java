/*
 * Runs the first registration step: sending an SMS code to a phone number, then checking the
 * entered code and opening RegisterInfoActivity with that number. Each button builds a JSON
 * request carrying the phone, a device id and a millisecond timestamp, and posts it through
 * HttpPostNoFile. The reply is decoded by Decrypt and accepted only when it echoes the same phone,
 * device id and timestamp. Outcomes reach the UI as Handler messages (SEND_CODE, SUBMIT,
 * CHECK_ERROR), while a Timer posts TIME_OUT after 30 seconds. After a successful send, TimeCount
 * locks the send button for 60 seconds.
 */
package cn.sh.ideal.activity.loginregister;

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
import android.widget.Toast;

import cn.sh.ideal.activity.R;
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

public class RegisterPhoneActivity extends EasyBaseAct {

	private Button mbtnSendCode;
	private ImageView mBack;
	private Button mbtnSubmit;
	private Context mContext;
	private EditText metCode,metPhone;
	private String phone,code;
	/**
	 * Created with the no-argument constructor in initView(View), so it is bound to the looper of
	 * the thread running setup; the network callbacks and Timer tasks post to it so that toasts
	 * and dialog changes run there.
	 */
	private Handler handler;
	/**
	 * Shared by both buttons: each click replaces it with a new one-shot Timer, so a later result
	 * message cancels only the most recent request's timeout.
	 */
	private Timer timer; //定时器计时
	private static final int TIME_OUT = 0; //超时
	private static final int SEND_CODE = 1;
	private static final int SUBMIT = 2;
	private static final int CHECK_ERROR = 3;
	/**
	 * 1000*30 = 30000 ms, the delay before a request's Timer posts TIME_OUT.
	 */
	private static final int TIME_LIMIT = 1000*30;
	/**
	 * Set from the reply's returnDesc on the callback, then copied into the message bundle under
	 * "returnValue" for the handler to show.
	 */
	private String returnCode;
	
	@Override
	public int bindLayout() {
		return R.layout.register_phone;
	}

	@Override
	public void initView(View view) {
		mContext = this;
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The timeout has already fired once, so this branch only dismisses the dialog and
				// shows the network hint.
				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					
					Toast.makeText(RegisterPhoneActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				case SEND_CODE:
					Bundle b1 = msg.getData();
					String returnValue1 = b1.getString("returnValue");
					// Cancelling the pending timeout keeps a late TIME_OUT toast from following a
					// reply that already arrived.
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					
					Toast.makeText(RegisterPhoneActivity.this,returnValue1 , Toast.LENGTH_SHORT).show();
					
					// Only an exact match with the messageSendSuc text starts the countdown; any
					// other reply text is just shown in the toast.
					if(getString(R.string.messageSendSuc).equals(returnValue1)){
						mbtnSendCode.setBackgroundResource(R.drawable.btn_sended_code);
						// 60000 ms total with 1000 ms ticks; onTick shows the remaining whole
						// seconds until onFinish re-enables the button.
						TimeCount time = new TimeCount(60000, 1000);
						time.start();
					}
					break;
					
				case SUBMIT:
					Bundle b2 = msg.getData();
					String returnValue2 = b2.getString("returnValue");
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					
					Toast.makeText(RegisterPhoneActivity.this,returnValue2 , Toast.LENGTH_SHORT).show();
					// On the mobileSuc text this screen finishes and the next one gets the phone
					// from the last click under the "mobile" extra.
					if(getString(R.string.mobileSuc).equals(returnValue2)){
						RegisterPhoneActivity.this.finish();
						Intent intent = new Intent(RegisterPhoneActivity.this, RegisterInfoActivity.class);
						Bundle b = new Bundle();
						b.putString("mobile", phone);
						intent.putExtras(b);
						RegisterPhoneActivity.this.startActivity(intent);
					}
					
					break;
				// Posted either when the echoed values differ from the request or when decoding or
				// reading the reply throws.
				case CHECK_ERROR:
					Toast.makeText(RegisterPhoneActivity.this,"请求结果校验失败！" , Toast.LENGTH_SHORT).show();
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					break;
				}
				
				super.handleMessage(msg);
			}
			
		};
		
		initView();
	}
	

	

	/**
	 * Looks up the views and attaches the back, send-code and submit listeners; the latter two
	 * depend on handler, which is assigned first.
	 */
	private void initView(){
		metCode = (EditText) findViewById(R.id.code);
		metPhone = (EditText) findViewById(R.id.phone);
		mBack = (ImageView) findViewById(R.id.btn_register_phone_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard using the code field's window token before leaving the
				// screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(metCode.getWindowToken(), 0);
				RegisterPhoneActivity.this.finish();
			}
		});
		
		mbtnSendCode = (Button) findViewById(R.id.btn_code_send);
		mbtnSendCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Kept in the field because the reply callback compares against it, and the SUBMIT
				// branch forwards it.
				phone = metPhone.getText().toString();
				// Empty input shows the inputNum hint and sends nothing: no dialog, timer or
				// request.
				if(phone==null||phone.equals("")){
					Toast.makeText(RegisterPhoneActivity.this,getString(R.string.inputNum) , Toast.LENGTH_SHORT).show();
				}else{
					try {
						
						MyLoading.getLoadingDialog(mContext).show();
						timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								sendTimeOutMsg();
							}
							
							private void sendTimeOutMsg(){
								Message msg = new Message();
								msg.what = TIME_OUT;
								handler.sendMessage(msg);
							}
						}, TIME_LIMIT);
						// Taken once and captured by the callback, so the echo check compares
						// against exactly the string that was sent.
						String sCurrentTimeMillis = String.valueOf(System.currentTimeMillis());
						String deviceId = AppUtil.getDeviceUuid(RegisterPhoneActivity.this);
						
						JSONObject obj = new JSONObject();
						obj.put("callMethod", "codeSend");
						// With org.json, putting a null value removes the key, so the request
						// carries no userName entry.
						obj.put("userName", null);
						obj.put("mobile", phone);
						obj.put("deviceId", deviceId);
						obj.put("tstamp", sCurrentTimeMillis);
						obj.put("effect", "register");
						HttpPostNoFile post = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
							
							@Override
							public void onSuccess(String result) {
								try {
									// getString throws when any of the four keys is missing; the
									// catch below turns that into CHECK_ERROR.
									Decrypt decrypt = new Decrypt(result);
									JSONObject jObj = decrypt.result();
									returnCode = jObj.getString("returnDesc");
									String phoneNo = jObj.getString("mobile");
									String resultDeviceId = jObj.getString("deviceId");
									String tstamp = jObj.getString("tstamp");
									
									// All three values must match; if the reply echoes a different
									// tstamp, for example, CHECK_ERROR is posted instead of
									// SEND_CODE.
									if (!((phone.equals(phoneNo))&&(deviceId.equals(resultDeviceId))&&(sCurrentTimeMillis.equals(tstamp)))) { //校验返回的手机号、设备号与时间戳
										Message msg3 = handler.obtainMessage(CHECK_ERROR);
										handler.sendMessage(msg3);
									}else{
										Bundle b = new Bundle();
										b.putString("returnValue", returnCode);
										Message msg2 = handler.obtainMessage(SEND_CODE);
										msg2.setData(b);
										handler.sendMessage(msg2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(CHECK_ERROR);
								}
							}
							
							@Override
							public void onError(String errorMessage) {
								
							}
						});
						
						try {
							// An IOException is only printed; the dialog then stays until the
							// timer posts TIME_OUT.
							post.Uploadpost(obj, HttpUrl.url_user);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		});
		
		mbtnSubmit = (Button) findViewById(R.id.btn_phone_code_next);
		mbtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = metPhone.getText().toString();
				code = metCode.getText().toString();
				// The phone is checked before the code, so with both fields empty only the phone
				// hint appears.
				if(phone==null||phone.equals("")){
					Toast.makeText(RegisterPhoneActivity.this,getString(R.string.inputNum) , Toast.LENGTH_SHORT).show();
				}else if(code==null||code.equals("")){
					Toast.makeText(RegisterPhoneActivity.this,getString(R.string.inputComfirm) , Toast.LENGTH_SHORT).show();					
				}else{
					try {
						
						MyLoading.getLoadingDialog(mContext).show();
						timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								sendTimeOutMsg();
							}
							
							private void sendTimeOutMsg(){
								Message msg = new Message();
								msg.what = TIME_OUT;
								handler.sendMessage(msg);
							}
						}, TIME_LIMIT);
						String sCurrentTimeMillis = String.valueOf(System.currentTimeMillis());
						String deviceId = AppUtil.getDeviceUuid(RegisterPhoneActivity.this);
						
						JSONObject obj = new JSONObject();
						// The check request sends the code with the same phone, device id and
						// timestamp, but no userName or effect keys.
						obj.put("callMethod", "checkCode");
						obj.put("code", code);
						obj.put("mobile", phone);
						obj.put("deviceId", deviceId);
						obj.put("tstamp", sCurrentTimeMillis);
						HttpPostNoFile post = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
							
							@Override
							public void onSuccess(String result) {
								try {
									Decrypt decrypt = new Decrypt(result);
									JSONObject jObj = decrypt.result();
									returnCode = jObj.getString("returnDesc");
									String phoneNo = jObj.getString("mobile");
									String resultDeviceId = jObj.getString("deviceId");
									String tstamp = jObj.getString("tstamp");
									
									// The same echo check as for sending; a match posts SUBMIT
									// with the returnDesc text.
									if (!((phone.equals(phoneNo))&&(deviceId.equals(resultDeviceId))&&(sCurrentTimeMillis.equals(tstamp)))) { //校验返回的手机号、设备号与时间戳
										Message msg3 = handler.obtainMessage(CHECK_ERROR);
										handler.sendMessage(msg3);
									}else{
										Bundle b = new Bundle();
										b.putString("returnValue", returnCode);
										Message msg2 = handler.obtainMessage(SUBMIT);
										msg2.setData(b);
										handler.sendMessage(msg2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(CHECK_ERROR);
								}
							}
							
							@Override
							public void onError(String errorMessage) {
								
							}
						});
						
						try {
							post.Uploadpost(obj, HttpUrl.url_user);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	/**
	 * Inner (non-static) class, so its callbacks can reach mbtnSendCode and getString of the
	 * activity.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
           	//参数1 是倒计时时间   参数2 是时间间隔
		}

		@Override
		public void onFinish() {
			//计数时间结束
			mbtnSendCode.setBackgroundResource(R.drawable.btn_send_code);
        	mbtnSendCode.setText(R.string.snd_valid_code);
        	mbtnSendCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick while counting; only onFinish makes the button clickable again.
			mbtnSendCode.setClickable(false);
			// Integer division drops the fraction: 45500 ms left shows 45 followed by the seconds
			// text.
			mbtnSendCode.setText((millisUntilFinished / 1000) +getString(R.string.seconds));
		}
	}
}
