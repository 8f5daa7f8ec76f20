/*
 * Runs the personal-centre menu: its rows open the ideas, password, phone and profile pages, and
 * its logout button signs the user out on the server. initView(View) builds the handler, wires the
 * views through the private initView() and then reads the username from the application object. A
 * logout click shows the loading dialog, arms a 20 s timer and posts userOut. The decrypted
 * returnDesc reaches the handler as a SUCCESS message, which cancels the timer and toasts the
 * text. If the text matches logoutSuc, the handler resets the stored login state and closes the
 * page. The timer, handler and returnCode fields are shared by the click listener, its network
 * callback and the handler.
 */
package cn.sh.ideal.activity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.ideal.MyIdealActivity;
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

public class PersonCenterActivity extends EasyBaseAct {
	private static final int TIME_OUT = 0;
	private static final int SUCCESS = 1;
	/**
	 * Milliseconds: with no SUCCESS within 20 000 ms, the handler dismisses the loading dialog and
	 * shows the check-network toast.
	 */
	private static final int TIME_LIMIT = 20000; // 20s超时
	private Context mContext;
	private String returnCode;
	private Timer timer;
	private Handler handler;
	private ImageView mbtnBack;
	private Button mbtnLogout;
	private View mrlChangePassword;
	private View mrlChangePhone;
	private View mrlChangeInfo;
	private View mrlMyMsg;
	private View myIdeal;// 金点子
	private HotlineApplication app;
	private String username;

	@Override
	public void initView(View view) {
		mContext = this;
		app = (HotlineApplication) getApplication();
		// 页面消息处理
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TIME_OUT:
					// 取消加载框
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(PersonCenterActivity.this,
							getString(R.string.check_net), Toast.LENGTH_SHORT)
							.show();
					break;
				case SUCCESS:
					String returnValue = msg.getData().getString("returnValue");
					// 取消timer
					timer.cancel();
					// 取消加载框
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(PersonCenterActivity.this, returnValue,
							Toast.LENGTH_SHORT).show();
					// Only a returnDesc equal to the logoutSuc string clears the session. Any
					// other reply is just toasted, and the page stays open.
					if (getString(R.string.logoutSuc).equals(returnValue)) {
						SharedPreferences mSharedPreferences = getSharedPreferences(
								"status", Context.MODE_PRIVATE);
						SharedPreferences.Editor mEditor = mSharedPreferences
								.edit();
						mEditor.putString("loginstatus", "0");
						mEditor.putString("notFirst", "1");
						// When an Editor's changes are saved, clear() is applied before its puts
						// whatever the call order, so the status file ends up holding only
						// loginstatus=0 and notFirst=1.
						mEditor.clear();
						mEditor.apply();
						// Re-runs the application's onCreate after the preferences are reset, then
						// closes this page.
						app.onCreate();
						PersonCenterActivity.this.finish();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		initView();
		// Read after the views are wired, but used only when the logout button is clicked, so the
		// request always carries the value set here.
		username = app.getUsername();
	}

	/**
	 * Attaches click handlers: the menu rows start their pages, the back arrow finishes this page,
	 * and the logout button sends the userOut request.
	 */
	private void initView() {
		/**
		 * 金点子
		 */
		myIdeal = findViewById(R.id.my_dianzi);
		myIdeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PersonCenterActivity.this,
						MyIdealActivity.class);
				it.putExtra("title", " 金点子");
				startActivity(it);
			}
		});
		mrlChangePassword = findViewById(R.id.change_password);
		mrlChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PersonCenterActivity.this,
						ChangePasswordPhoneActivity.class);
				startActivity(intent);
			}
		});
		mrlChangePhone = findViewById(R.id.change_phone);
		mrlChangePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PersonCenterActivity.this,
						ChangePhoneActivity.class);
				startActivity(intent);
			}
		});
		mrlChangeInfo = findViewById(R.id.change_person_info);
		mrlChangeInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PersonCenterActivity.this,
						ChangeInfoActivity.class);
				startActivity(intent);
			}
		});
		View smzs = findViewById(R.id.smzs_tv);
		smzs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		mbtnBack = (ImageView) findViewById(R.id.btn_person_center_back);
		mbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonCenterActivity.this.finish();
			}
		});
		mbtnLogout = (Button) findViewById(R.id.logout_submit);
		mbtnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 加载loading
					MyLoading.getLoadingDialog(mContext).show();
					// Each click starts a new 20 s timer and stores it in the shared field that
					// the SUCCESS branch cancels.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							sendTimeOutMsg();
						}

						private void sendTimeOutMsg() {
							Message message = new Message();
							message.what = TIME_OUT;
							handler.sendMessage(message);
						}
					}, TIME_LIMIT);
					final JSONObject map = new JSONObject();
					// Logs out the user name read from the application, with source and loginType
					// both sent as "2".
					map.put("callMethod", "userOut");
					map.put("userName", username);
					map.put("source", "2");
					map.put("loginType", "2");
					HttpPostNoFile httppost = new HttpPostNoFile(
							new HttpPostNoFile.PostListener() {
								@Override
								public void onSuccess(String json) {
									// The message is taken before decryption. If the returnDesc
									// lookup throws, the message is never sent, and only the
									// timeout closes the loading dialog.
									Message msg = handler.obtainMessage(SUCCESS);

									try {
										JSONObject resultJson = new Decrypt(
												json).result();
										returnCode = resultJson
												.getString("returnDesc");
										Bundle data = new Bundle();
										data.putString("returnValue",
												returnCode);
										msg.setData(data);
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
						// 发Post请求
						httppost.Uploadpost(map, HttpUrl.url_user);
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
		return R.layout.person_center;
	}
}
