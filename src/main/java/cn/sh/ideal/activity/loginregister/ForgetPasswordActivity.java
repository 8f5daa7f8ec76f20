/*
 * Resets a forgotten password through three posts to HttpUrl.url_user: codeSend sends a code to
 * the entered mobile, checkCode verifies it, and retrievePwd follows only when the verify reply
 * text equals the mobileSuc string. Each reply is decrypted by Decrypt into a JSONObject. The
 * codeSend and checkCode replies must echo the sent mobile, device id and timestamp. Network
 * callbacks and Timer threads never touch views; they post what-coded Messages to one Handler,
 * which shows toasts, dismisses the loading dialog and cancels the shared timer. The fields phone,
 * code, returnCode and timer are shared between the click listeners, the request methods and the
 * handler.
 */
package cn.sh.ideal.activity.loginregister;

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

public class ForgetPasswordActivity extends EasyBaseAct
{

	/**
	 * Message codes posted to the handler; each has its own branch in handleMessage.
	 */
	private static final int SEND_CODE = 0;
	
	private static final int SUBMIT = 1;
	
	private static final int SUCCESS = 2;
	
	/**
	 * Posted by the 30-second Timer, and also by postHttp2 when its reply cannot be parsed.
	 */
	private static final int TIME_OUT = 3;
	
	private static final int CHECK_ERROR = 4;
	
	private ImageView mBack;
	
	private Context mContext;
	
	private Button mbtnSendCode;
	
	private Button mbtnSubmit;
	
	private EditText metUsername;
	
	private EditText metPhone;
	
	private EditText metCode;
	
	/**
	 * Read from the input when a button is clicked, then reused by the request bodies and by the
	 * echo checks in the callbacks.
	 */
	private String phone;
	
	private String code;
	
	/**
	 * Holds the server's returnDesc, a display text that the handler compares with string
	 * resources.
	 */
	private String returnCode;
	
	/**
	 * Milliseconds before the loading dialog gives up, so 30000 is 30 seconds.
	 */
	private static final int TIME_LIMIT = 30000;

	/**
	 * Built with the no-argument constructor inside initView, so messages are handled on that
	 * thread's looper.
	 */
	private Handler handler;

	/**
	 * Replaced by each new request; the handler cancels whichever Timer was stored last.
	 */
	private Timer timer;

	@Override
	public int bindLayout()
	{
		return R.layout.forget_password;
	}

	@Override
	public void initView(View view)
	{
		mContext = this;
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String returnValue;
				switch (msg.what)
				{
				case SEND_CODE:
					returnValue = msg.getData().getString("returnValue");

					// Cancelling first stops the pending TIME_OUT from firing after the result is
					// already shown.
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ForgetPasswordActivity.this, returnValue, Toast.LENGTH_SHORT).show();

					// Success is recognised only by text equality with messageSendSuc; any other
					// text is just shown as a toast.
					if (getString(R.string.messageSendSuc).equals(returnValue))
					{
						mbtnSendCode.setBackgroundResource(R.drawable.btn_sended_code);
						// Counts 60000 ms in 1000 ms steps; the button stays unclickable until
						// TimeCount.onFinish.
						new TimeCount(60000, 1000).start();
					}
					break;
				case SUBMIT:
					returnValue = msg.getData().getString("returnValue");
					// A verified code goes straight on to postHttp2 without cancelling the timer
					// or dismissing the dialog, so the wait covers both requests until SUCCESS
					// arrives.
					if (getString(R.string.mobileSuc).equals(returnValue))
					{
						postHttp2();
					}
					else
					{
						timer.cancel();
						MyLoading.getLoadingDialog(mContext).dismiss();
						Toast.makeText(ForgetPasswordActivity.this, returnValue, Toast.LENGTH_SHORT).show();
					}
					break;
				case SUCCESS:
					returnValue = msg.getData().getString("returnValue");
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ForgetPasswordActivity.this, returnValue, Toast.LENGTH_SHORT).show();

					// The screen closes only on the PWDChangeSuc text; other replies leave the
					// user on the form.
					if (getString(R.string.PWDChangeSuc).equals(returnValue))
					{
						finish();
					}
					break;
				// Reached when the 30-second timer fires first; the dialog is dismissed and the
				// network message is shown.
				case TIME_OUT:

					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ForgetPasswordActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;

				// Sent when a reply did not echo the mobile, device id or timestamp of its own
				// request.
				case CHECK_ERROR:
					Toast.makeText(ForgetPasswordActivity.this, "请求结果校验失败！", Toast.LENGTH_SHORT).show();
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Continues with the no-argument overload, which finds the views and attaches the click
		// listeners.
		initView();		
	}
	
	private void initView(){
		metUsername = (EditText) findViewById(R.id.forget_username);
		metPhone = (EditText) findViewById(R.id.forget_phone);
		metCode = (EditText) findViewById(R.id.forget_code);
		mBack = (ImageView) findViewById(R.id.btn_forget_password_back);
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(mContext.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(metCode.getWindowToken(), 0);
				finish();
			}
		});
		
		mbtnSendCode = (Button) findViewById(R.id.btn_forget_code_send);
		mbtnSendCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				phone = metPhone.getText().toString();

				// An empty number shows the inputNum prompt and sends nothing.
				if (phone != null && !phone.equals(""))
				{
					try
					{
						// 弹出动画
						MyLoading.getLoadingDialog(mContext).show();

						// Each send starts a fresh Timer; if no reply message cancels it within
						// TIME_LIMIT, TIME_OUT is posted.
						timer = new Timer();
						timer.schedule(new TimerTask()
						{

							@Override
							public void run()
							{
								sendTimeOutMsg();

							}

							private void sendTimeOutMsg()
							{
								Message message = new Message();
								message.what = TIME_OUT;
								handler.sendMessage(message);
								
							}
						}, TIME_LIMIT);

						// These values are final so the callback can compare them with the echoed
						// deviceId and tstamp fields.
						final String sCurrentTimeMillis = String.valueOf(System.currentTimeMillis());
						final String deviceId = AppUtil.getDeviceUuid(ForgetPasswordActivity.this);
						JSONObject jsonParms = new JSONObject();
						jsonParms.put("callMethod", "codeSend");
						jsonParms.put("mobile", phone);
						jsonParms.put("effect", "rppwd");
						jsonParms.put("deviceId", deviceId);
						jsonParms.put("tstamp", sCurrentTimeMillis);

						HttpPostNoFile post = new HttpPostNoFile(new HttpPostNoFile.PostListener()
						{

							@Override
							public void onSuccess(String value)
							{
								try
								{
									// If any of the four keys is missing, getString throws
									// JSONException, which is caught below. No message is then
									// posted, and the wait ends only when TIME_OUT fires.
									JSONObject object = new Decrypt(value).result();
									returnCode = object.getString("returnDesc");
									
									String mobile = object.getString("mobile");
									String returnDeviceId = object.getString("deviceId");
									String returnstamp = object.getString("tstamp");
									
									// For example, if the request carried a tstamp string and the
									// reply returns any other string, CHECK_ERROR is posted and
									// returnDesc is not shown.
									if (!phone.equals(mobile) 
									|| !deviceId.equals(returnDeviceId) 
									|| !sCurrentTimeMillis.equals(returnstamp))
									{	
										Message message = handler
												.obtainMessage(CHECK_ERROR);
										handler.sendMessage(message);
										return;
									}

									// The handler reads this text back under the "returnValue"
									// key.
									Bundle data = new Bundle();
									data.putString("returnValue", returnCode);

									Message message = handler.obtainMessage(SEND_CODE);
									message.setData(data);
									handler.sendMessage(message);

								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}

							@Override
							public void onError(String Error)
							{
							}
						});
						try
						{
							// An IOException is only printed, so the loading dialog stays up until
							// TIME_OUT fires.
							post.Uploadpost(jsonParms, HttpUrl.url_user);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(ForgetPasswordActivity.this, getString(R.string.inputNum), Toast.LENGTH_SHORT).show();
				}

			}
		});

		mbtnSubmit = (Button) findViewById(R.id.btn_forget_password_submit);
		mbtnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both fields are read again at submit time, so the checked mobile can differ from
				// the one used for codeSend.
				code = metCode.getText().toString();
				phone = metPhone.getText().toString();
				if (phone != null && !phone.equals(""))
				{
					if (code != null && !code.equals(""))
					{
						postHttp1();
					}
					else
					{
						Toast.makeText(ForgetPasswordActivity.this, getString(R.string.inputComfirm), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(ForgetPasswordActivity.this, getString(R.string.inputNum), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Starts the checkCode request with its own timer and loading dialog; the SUBMIT branch of the
	 * handler decides whether postHttp2 follows.
	 */
	private void postHttp1()
	{
		try
		{
			// 弹出自定义动画对话框（等待框）
			MyLoading.getLoadingDialog(mContext).show();

			// 超时处理
			timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					sendTimeOutMsg();
				}

				private void sendTimeOutMsg()
				{
					Message message = new Message();
					message.what = TIME_OUT;
					handler.sendMessage(message);
				}
			}, TIME_LIMIT);
			
			final String sCurrentTimeMillis = String.valueOf(System.currentTimeMillis());
			final String deviceId = AppUtil.getDeviceUuid(ForgetPasswordActivity.this);
			JSONObject jsonParms1 = new JSONObject();
			
			// The request carries the same deviceId and tstamp fields as codeSend, so the same
			// echo check can be applied to the reply.
			jsonParms1.put("callMethod", "checkCode");
			jsonParms1.put("code", code);
			jsonParms1.put("mobile", phone);
			jsonParms1.put("deviceId", deviceId);
			jsonParms1.put("tstamp", sCurrentTimeMillis);
			HttpPostNoFile post1 = new HttpPostNoFile(new HttpPostNoFile.PostListener()
			{

				@Override
				public void onSuccess(String value)
				{
					try
					{
						JSONObject object = new Decrypt(value).result();
						returnCode = object.getString("returnDesc");
						
						String returnMobile = object.getString("mobile");
						String returnDeviceId = object.getString("deviceId");
						String returnstamp = object.getString("tstamp");
						
						//校验返回的手机号、设备号和时间戳
						if (!phone.equals(returnMobile) 
						|| !deviceId.equals(returnDeviceId) 
						|| !sCurrentTimeMillis.equals(returnstamp))
						{	
							Message message = handler
									.obtainMessage(CHECK_ERROR);
							handler.sendMessage(message);
							return;
						}
						
						Bundle data = new Bundle();
						data.putString("returnValue", returnCode);

						// The text is forwarded without judging it; the SUBMIT branch compares it
						// with mobileSuc.
						Message message = handler.obtainMessage(SUBMIT);
						message.setData(data);
						handler.sendMessage(message);

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String Error)
				{
				}
			});
			try
			{
				post1.Uploadpost(jsonParms1, HttpUrl.url_user);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends retrievePwd with the mobile number only and starts no timer of its own. It relies on
	 * the timer and dialog left running by postHttp1, and its reply gets no echo check.
	 */
	private void postHttp2(){
		try
		{	
			
			JSONObject jsonParms2 = new JSONObject();
			
			jsonParms2.put("callMethod", "retrievePwd");
			jsonParms2.put("mobile", phone);
			
			HttpPostNoFile post2 = new HttpPostNoFile(new HttpPostNoFile.PostListener()
			{

				@Override
				public void onSuccess(String value)
				{
					try
					{
						JSONObject object = new Decrypt(value).result();
						returnCode = object.getString("returnDesc");
						
						Bundle data = new Bundle();
						data.putString("returnValue", returnCode);

						Message message = handler.obtainMessage(SUCCESS);
						message.setData(data);
						handler.sendMessage(message);
					}
					catch (JSONException e)
					{
						// A reply that cannot be parsed is reported through the TIME_OUT branch,
						// so the user sees the check_net message.
						Message message = handler.obtainMessage(TIME_OUT);
						handler.sendMessage(message);
						
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String Error)
				{
				}
			});
			try
			{
				post2.Uploadpost(jsonParms2, HttpUrl.url_user);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Drives the resend countdown on mbtnSendCode: onTick shows the remaining seconds and keeps
	 * the button disabled, and onFinish restores its background, label and clickability.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			mbtnSendCode.setBackgroundResource(R.drawable.btn_send_code);
			mbtnSendCode.setText(R.string.snd_valid_code);
			mbtnSendCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			mbtnSendCode.setClickable(false);
			// Whole seconds are shown, for example 45000 ms left becomes "45" followed by the
			// seconds string.
			mbtnSendCode.setText((millisUntilFinished / 1000) + getString(R.string.seconds));
		}
	}
}
