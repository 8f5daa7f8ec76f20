/*
 * Lets a signed-in user change their password. The submit button checks three text fields, then
 * posts an updatePwd request carrying the old and new passwords, and a Handler turns either the
 * decrypted reply or a 30-second timeout into a toast. Each submit that passes the checks starts a
 * new Timer whose task posts TIME_OUT, and the SUBMIT branch cancels that timer once a reply
 * arrives. The screen closes itself only when the server's description equals the changePwdSuc
 * string.
 */
package cn.sh.ideal.activity.personcenter;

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

public class ChangePasswordActivity extends EasyBaseAct {

	private HotlineApplication app; 
	private EditText metOldPassword;
	private EditText metNewPassword;
	private EditText metRePassword;
	private Button mbtnSubmit;
	private ImageView mbtnBack;

	private String oldPassword;
	private String newPassword;
	private String rePassword;

	private String username;
	/**
	 * The server's returnDesc, written in the HTTP callback and passed to the handler in a Bundle.
	 */
	private String returnCode;
	private Context mContext;

	private Handler handler;
	/**
	 * One-shot watchdog for the pending request; each submit that passes the checks replaces it,
	 * so the handler cancels only the newest one.
	 */
	private Timer timer;

	private final static int SUBMIT = 0;
	private final static int TIME_OUT = 1;
	/**
	 * Milliseconds before TIME_OUT is posted: 30000 ms is 30 seconds.
	 */
	private final static int TIME_LIMIT = 30000;


	@Override
	public void initView(View parentView) {
		mContext = this;
		app =  (HotlineApplication) getApplication();

		// Created without a Looper argument, so messages are handled on the thread running
		// initView(View). The timer task and the HTTP listener post here, so toasts, the dialog
		// and finish() all run on that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUBMIT:
					Bundle b = msg.getData();
					String returnValue = b.getString("returnValue");
					// The reply arrived first, so the pending TIME_OUT task is stopped before it
					// can fire.
					timer.cancel();					
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangePasswordActivity.this, returnValue, Toast.LENGTH_SHORT).show();
					// Success is decided by text: the returned description must equal the
					// changePwdSuc resource exactly. Any other text is only shown, and the form
					// stays open.
					if (getString(R.string.changePwdSuc).equals(returnValue)) {
						finish();
					}
					break;
				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Wires the views through the private overload; the handler must exist first because the
		// click listeners post to it.
		initView();
	}

	private void initView() {
		username = app.getUsername();
		mbtnBack =  (ImageView) findViewById(R.id.btn_change_password_back);
		mbtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				// Hides the keyboard using the confirmation field's window token before closing.
				imm.hideSoftInputFromWindow(metRePassword.getWindowToken(), 0);   
				finish();
			}
		});

		metOldPassword = (EditText) findViewById(R.id.oldpassword);  //原密码 
		metNewPassword = (EditText) findViewById(R.id.newpassword);  //新密码
		metRePassword = (EditText) findViewById(R.id.repassword);    //确认密码

		mbtnSubmit = (Button) findViewById(R.id.btn_change_password_submit);
		mbtnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oldPassword = metOldPassword.getText().toString();
				newPassword = metNewPassword.getText().toString();
				rePassword = metRePassword.getText().toString();
				//判断旧密码是否为空 
				if(oldPassword==null||oldPassword.equals("")){
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.currentPwsNull), Toast.LENGTH_SHORT).show();
					return ;
				}

				//判断新密码是否为空
				if(newPassword==null||newPassword.equals("")){
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.newPwdNull), Toast.LENGTH_SHORT).show();
					return ;
				}else if(newPassword.length()<6||newPassword.length()>20){
					//新密码至少6个且至多20个字符 
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.newPwd), Toast.LENGTH_SHORT).show();
					return ;
				}

				//判断新密码是不是与原密码相同
				if(newPassword.equals(oldPassword)){     
					// Checked before the confirmation field, so an unchanged password is reported
					// even when the confirmation is still empty.
					Toast.makeText(ChangePasswordActivity.this,getString(R.string.pwdChange), Toast.LENGTH_SHORT).show();
					return;
				}

				//验证二次密码
				if(rePassword==null||rePassword.equals("")){
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.pwdConfirm), Toast.LENGTH_SHORT).show();
					return;
				}

				//确认新密码与确认密码是否相同 
				if(!newPassword.equals(rePassword)){
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.pwdNotOne), Toast.LENGTH_SHORT).show();
					return ;
				}
				//提交 
				try { 
					// The loading dialog stays up until the handler dismisses it on SUBMIT or
					// TIME_OUT.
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
					// The body carries the user name from the application plus the typed old and
					// new passwords; the confirmation is never sent.
					JSONObject obj = new JSONObject();
					obj.put("callMethod", "updatePwd");
					obj.put("userName", username);
					obj.put("passWord", oldPassword);
					obj.put("newPassWord",newPassword);
					// 上传
					HttpPostNoFile postNoFile = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
						public void onSuccess(String response) {
							try {
								// If the decrypted reply has no returnDesc, getString throws a
								// JSONException that is only printed. No SUBMIT message is then
								// sent, and the TIME_OUT message closes the dialog after 30 s.
								Decrypt decrypt = new Decrypt(response);
								JSONObject jsonObj = decrypt.result();      //服务器返回结果 
								returnCode = jsonObj.getString("returnDesc");
								Bundle b = new Bundle();
								b.putString("returnValue", returnCode);
								// obtainMessage takes a pooled Message that already targets this
								// handler.
								Message msg = handler.obtainMessage(SUBMIT);
								msg.setData(b);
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
		return R.layout.change_password;
	}

}
