/*
 * Collects the remaining registration details for a phone number passed in by the launching
 * screen, checks them and posts them to the user service. initView reads the "mobile" extra,
 * builds a Handler and then wires the widgets in initsView. The two list pickers return region and
 * profession through onActivityResult, while tap handlers keep the gender and agreement flags.
 * Submitting reads the text fields, stops at the first failed check with a toast, and otherwise
 * calls postHttp, which shows a loading dialog, starts a 30-second timer and sends a "saveUser"
 * JSON request. The timer and the reply reach the screen only through the Handler, which hides the
 * dialog, shows the outcome and closes the screen on the success text.
 */
package cn.sh.ideal.activity.loginregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.model.NewSelectListItemActivity;
import cn.sh.ideal.activity.model.SelectListItemActivity;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpPostNoFile.PostListener;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.view.MyLoading;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoActivity extends EasyBaseAct {

	private LinearLayout mllMan;
	private LinearLayout mllWoman;
	private EditText metAddress;
	private EditText metEmail;
	private EditText metId;
	private EditText metPassword;
	private EditText metRePassword;
	private EditText metRealname;
	private EditText metUsername;
	private Button mbtnSubmit;
	private ImageView mivGenderMan;
	private ImageView mivGenderWoman;
	private ImageView mivAgreement;
	private Context mContext;
	private String phone;
	/**
	 * Sent as "sex": "0" while the man option is selected, which is the default, and "1" for
	 * woman; always changed together with sex.
	 */
	private String gender = "0";
	/**
	 * Sent as "professional"; stays empty unless the profession picker returns a name, because
	 * submit does not check it.
	 */
	private String profession = "";
	/**
	 * Selection state the gender tap handlers test before switching: 0 means man is shown
	 * selected, 1 means woman.
	 */
	private int sex = 0;
	/**
	 * Becomes 1 once the agreement box is ticked; submit is refused while it is 0.
	 */
	private int agreement = 0;
	/**
	 * Region id sent as "region"; it is set only together with area, so the non-empty area check
	 * on submit also means a region id came back from the picker.
	 */
	private String areaId;
	private String address;
	private String email;
	private String id;// idCardNo(身份证号)
	private String password;
	private String repassword;
	private String realname;// realname(真实姓名)
	private String username;
	
	private String area;
	private TextView mtvRegion;
	private TextView mtvProfession;
	private TextView mtvRegisterAgreement;
	private ImageView mBack;
	
	
	/** 等待超时（毫秒） */
	private static final int TIME_LIMIT = 30000;
	/** 超时 */
	private static final int TIME_OUT = 0;
	/** 注册结果返回 */
	private static final int SUCCESS = 1;
	/**
	 * Single-shot timeout for the request in flight; cancelled in the SUCCESS branch and in
	 * onDestroy.
	 */
	private Timer timer;
	private String returnCode;
	/**
	 * The no-argument Handler binds to the looper of the thread that calls initView, so TIME_OUT
	 * from the timer thread is handled there, where the dialog and toasts are touched.
	 */
	private Handler handler;
	
	/** The Constant SELECT_REGION. */
	private static final int SELECT_REGION = 2;
	
	/** The Constant SELECT_PROFESSION. */
	private static final int SELECT_PROFESSION = 3;
	
	
	@Override
	public void initView(View view) {
		mContext = this;
		try {
			// The caller's phone number, sent later as "mobile"; if reading the intent throws,
			// finish is requested but the setup below still runs.
			phone = getIntent().getStringExtra("mobile");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Reached after 30000 ms without a SUCCESS; it only hides the dialog and asks the
				// user to check the network, leaving the form open.
				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;

				case SUCCESS:
					Bundle b = msg.getData();
					String returnValue = b.getString("returnValue");
					// Stops the pending timeout so that a reply within 30 s does not also produce
					// the network toast.
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(RegisterInfoActivity.this, returnValue, Toast.LENGTH_SHORT).show();
					// Only a reply text equal to the zhuche string closes the screen; any other
					// description is shown and the form stays open for editing.
					if(getString(R.string.zhuche).equals(returnValue)){
						finish();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The handler must exist before initsView wires the submit button, since postHttp and its
		// callbacks use it.
		initsView();
	}
	
	/** 
	 * 方法名: initsView</br>
	 * 描述: 加载各成员ID
	 * 参数:</br>
	 * 返回类型： void 
	 */
	private void initsView() {
		mtvRegion = (TextView) findViewById(R.id.register_info_region);
		mtvRegion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterInfoActivity.this,NewSelectListItemActivity.class);
				// The "value" extra, "1" here and "3" for the profession picker, is read by the
				// picker activity; its reply comes back under SELECT_REGION.
				intent.putExtra("value","1");
				startActivityForResult(intent, SELECT_REGION);
			}
		});
		mtvProfession = (TextView) findViewById(R.id.register_profession);
		mtvProfession.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterInfoActivity.this,SelectListItemActivity.class);
				intent.putExtra("value","3");
				startActivityForResult(intent, SELECT_PROFESSION);
			}
		});
		mBack = (ImageView) findViewById(R.id.btn_register_info_back);
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// metAddress is assigned just below this listener, but a click can only happen
				// after initsView has finished, so the field is set by then.
				imm.hideSoftInputFromWindow(metAddress.getWindowToken(), 0);
				finish();
			}
		});
		metAddress = (EditText) findViewById(R.id.register_address);
		metEmail = (EditText) findViewById(R.id.register_email);
		
		mllMan = (LinearLayout) findViewById(R.id.register_man);
		mivGenderMan = (ImageView) findViewById(R.id.register_gender_man);
		mllMan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Acts only when woman is selected, so tapping the already selected man option
				// changes nothing; the woman handler below mirrors this.
				if(sex ==1){
					mivGenderMan.setImageResource(R.drawable.select_circle_able);
					mivGenderWoman.setImageResource(R.drawable.select_circle_disable);
					sex = 0;
					gender = "0";
				}
			}
		});
		
		mivGenderWoman = (ImageView) findViewById(R.id.register_gender_woman);
		mllWoman = (LinearLayout) findViewById(R.id.register_woman);
		mllWoman.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sex == 0){
					mivGenderMan.setImageResource(R.drawable.select_circle_disable);
					mivGenderWoman.setImageResource(R.drawable.select_circle_able);
					sex = 1;
					gender = "1";
				}
			}
		});
		metId = (EditText) findViewById(R.id.register_id);
		metPassword = (EditText) findViewById(R.id.register_password);
		metRePassword = (EditText) findViewById(R.id.register_re_password);
		metRealname = (EditText) findViewById(R.id.register_realname);
		metUsername = (EditText) findViewById(R.id.register_username);
		
		mivAgreement = (ImageView) findViewById(R.id.agreement_status);
		mivAgreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips between ticked (1) and unticked (0) and swaps the icon to match.
				if(agreement == 0){
					mivAgreement.setImageResource(R.drawable.select_able);
					agreement = 1;
				}else{
					mivAgreement.setImageResource(R.drawable.select);
					agreement = 0;
				}
			}
		});
		mtvRegisterAgreement = (TextView) findViewById(R.id.text_register_agreement);
		mtvRegisterAgreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterInfoActivity.this,RegisterAgreementActivity.class);
				startActivity(intent);
			}
		});
		
		mbtnSubmit = (Button) findViewById(R.id.btn_register_submit);
		mbtnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Every field is read again on each tap, so edits made after a failed check are
				// picked up.
				address = metAddress.getText().toString();
				email = metEmail.getText().toString();
				id = metId.getText().toString();
				password = metPassword.getText().toString();
				repassword = metRePassword.getText().toString();
				realname = metRealname.getText().toString();
				username = metUsername.getText().toString();
				// The checks run in this order and only the first failing one is shown; email and
				// ID number are never checked and are sent as typed, even when empty.
				if(realname == null || "".equals(realname)){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.xingmingNull), Toast.LENGTH_SHORT).show();
				}else if(username == null || "".equals(username)){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.IDNull), Toast.LENGTH_SHORT).show();
				}else if(username.length() < 3 || username.length() > 14){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.idLimit), Toast.LENGTH_SHORT).show();
				}else if(password == null || "".equals(password)){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.PWDNull), Toast.LENGTH_SHORT).show();
				}else if(password.length() < 8 || password.length() > 20){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.pwdLimit), Toast.LENGTH_SHORT).show();
				}else if(repassword == null || "".equals(repassword)){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.pwdConfirm), Toast.LENGTH_SHORT).show();
				}else if(!password.equals(repassword)){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.pwdNotOne), Toast.LENGTH_SHORT).show();
				}else if(area == null || "".equals(area)){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.areaNull), Toast.LENGTH_SHORT).show();
				}else if(address == null || "".equals(address)){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.addressnotNull), Toast.LENGTH_SHORT).show();
				}else if(agreement == 0){
					Toast.makeText(RegisterInfoActivity.this, getString(R.string.agreeNull), Toast.LENGTH_SHORT).show();
				}else{
					postHttp();
				}
			}
		});
	}

	/** 
	 * 方法名: postHttp</br>
	 * 描述: 提交数据以注册
	 * 参数:</br>
	 * 返回类型： void 
	 */
	private void postHttp() {


		// Each submit cancels the earlier Timer and creates a new one, so a second tap before a
		// reply leaves only the latest timer to post TIME_OUT.
		try {
			MyLoading.getLoadingDialog(mContext).show();
			if (timer != null) timer.cancel();
			timer = new Timer();
			// The timer fires once after TIME_LIMIT (30000 ms) and posts TIME_OUT. A SUCCESS
			// message or leaving the screen cancels it, so a reply arriving after 30 s still shows
			// its toast after the timeout toast.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					sendTimeOutMsg();/* 发送消息 */
				}

				private void sendTimeOutMsg() {

					Message msg = new Message();
					msg.what = TIME_OUT;
					handler.sendMessage(msg);
				}

			}, TIME_LIMIT);
			JSONObject param = new JSONObject();
			// callMethod names the server operation; the other keys carry the form state, with
			// "sex" taken from gender and "region" from areaId, and "source" fixed at "2".
			param.put("callMethod", "saveUser");
			param.put("region", areaId);
			param.put("idCardNo", id);
			param.put("sex", gender);
			param.put("email", email);
			param.put("passWord", password);
			param.put("professional", profession);
			param.put("address", address);
			param.put("userName", username);
			param.put("realName", realname);
			param.put("mobile", phone);
			param.put("source", "2");
			HttpPostNoFile mainPost = new HttpPostNoFile(new PostListener() {
				@Override
				public void onSuccess(String value) {
					Message msg = handler.obtainMessage(SUCCESS);
					try {
						// If decrypting the reply or reading "returnDesc" throws a JSONException,
						// no SUCCESS is sent, so the dialog stays until the timer posts TIME_OUT.
						JSONObject json = new Decrypt(value).result();
						returnCode = json.getString("returnDesc");
						Bundle b = new Bundle();
						b.putString("returnValue", returnCode);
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
				// An IOException here is only printed; the timer started above still posts
				// TIME_OUT after 30 s.
				mainPost.Uploadpost(param, HttpUrl.url_user);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects the picker to supply data whenever it reports RESULT_OK; only its "name" extra
		// is used for the profession.
		if (requestCode == SELECT_PROFESSION && resultCode == Activity.RESULT_OK) {
			profession = data.getStringExtra("name");
			mtvProfession.setText(profession);
		}
		if (requestCode == SELECT_REGION && resultCode == Activity.RESULT_OK) {
			// The region keeps both the id sent to the server and the name that is shown and
			// checked on submit.
			areaId = data.getStringExtra("id");
			area = data.getStringExtra("name");
			mtvRegion.setText(area);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a pending TIME_OUT from reaching the handler after the screen is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/* 返回布局文件 */
	@Override
	public int bindLayout() {
		
		// The layout whose views initsView looks up by id.
		return R.layout.register_info;
	}
}
