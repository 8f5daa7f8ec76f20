/*
 * Lets the signed-in user edit profile details and submit them. initView fills the form from
 * values cached in HotlineApplication, turning the region id into a name through a code-to-name
 * map. Region and profession are picked in other screens and come back through onActivityResult.
 * Submit checks name, address and region; then postHttp shows a loading dialog, starts a 30-second
 * Timer and posts the fields to the user endpoint. The decrypted reply's description reaches
 * handler as SUCCESS, or the Timer sends TIME_OUT. Only the success text copies the edited values
 * back to the application object and closes the screen.
 */
package cn.sh.ideal.activity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.view.MyLoading;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人基本信息修改
 */
public class ChangeInfoActivity extends EasyBaseAct {
	private Context mContext;

	/**
	 * area is the region's display name, and areaId, declared below, is its code; only areaId is
	 * sent and stored.
	 */
	private String area, profession = "", gender;
	private String realname, username, email, phone, id, address,returnCode;

	/**
	 * Mirrors the selected gender button, 0 for man and 1 for woman, and decides whether a tap
	 * changes anything.
	 */
	private int sex;

	private TextView mtvRegion, mtvProfession, mtvMobile, mtvUsername;

	private EditText metRealname, metEmail, metId, metAddress;

	private ImageView mivGenderMan, mivGenderWoman;

	private ImageView mBack;

	private LinearLayout mllWoman, mllMan;

	private Handler handler;
	private Button mbtnSubmit;
	/**
	 * Maps region codes to display names; initMap fills it once.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	private Timer timer;
	private HotlineApplication app;
	private String areaId;
	/**
	 * TIME_OUT and SUCCESS are the handler's message what values; TIME_LIMIT is in milliseconds.
	 */
	private static final int TIME_OUT = 0;
	private static final int SUCCESS = 1;
	private static final int TIME_LIMIT = 30000;

	@Override
	public void initView(View view) {
		mContext = this;
		app = (HotlineApplication) getApplication();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					Bundle b = msg.getData();
					String returnValue = b.getString("returnValue");
					// The timeout is cancelled on a reply; if the reply is slower than
					// TIME_LIMIT, a timeout toast is shown as well.
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangeInfoActivity.this, returnValue, Toast.LENGTH_SHORT).show();
					// Only a reply whose description equals this exact success text updates the
					// cached profile and closes the screen. Any other text is only shown as a
					// toast.
					if ("修改成功".equals(returnValue)) {
						app.setAddress(address);
						// The region is stored as its id, not its name, matching what initView
						// reads back.
						app.setRegion(areaId);
						app.setEmail(email);
						app.setGender(gender);
						app.setRealname(realname);
						app.setUsername(username);
						app.setProfession(profession);
						app.setId(id);
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(metAddress.getWindowToken(), 0);
						ChangeInfoActivity.this.finish();

					}
					break;
				case TIME_OUT:
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(ChangeInfoActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		initMap();
		initView();
	}

	private void initMap() {
		String[] coutries = getResources().getStringArray(R.array.coutries);
		String[] code = getResources().getStringArray(R.array.code);
		// Pairs the two arrays by index, so code must have at least as many entries as coutries or
		// this throws.
		for (int i = 0; i < coutries.length; i++) {
			map.put(code[i], coutries[i]);
		}
	}

	private void initView() {
		// getRegion must not return null here, since equals is called on it. An id missing from
		// the map leaves area null, which blocks submit until a region is picked.
		areaId = app.getRegion();
		if (areaId.equals("")) {
			area = "";
		} else {
			area = map.get(areaId);
		}
		mtvRegion = (TextView) findViewById(R.id.change_info_region);
		mtvRegion.setText(area);
		mtvRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChangeInfoActivity.this, NewSelectListItemActivity.class);
				intent.putExtra("value", "1");
				startActivityForResult(intent, SELECT_REGION);
			}
		});
		mtvProfession = (TextView) findViewById(R.id.change_profession);
		profession = app.getProfession();
		// The cached profession may be the literal text "null". It shows as empty but stays in
		// profession and is sent as is unless a new one is chosen.
		if (!profession.equals("null")) {
			mtvProfession.setText(profession);
		} else {
			mtvProfession.setText("");
		}

		mtvProfession.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChangeInfoActivity.this, SelectListItemActivity.class);
				intent.putExtra("value", "3");
				startActivityForResult(intent, SELECT_PROFESSION);
			}
		});

		mBack = (ImageView) findViewById(R.id.btn_change_info_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(metRealname.getWindowToken(), 0);
				finish();
				
			}
		});
		mtvMobile = (TextView) findViewById(R.id.change_mobile);
		phone = app.getMobile();
		// The first part is always substring(0, 3), so 12345678901 becomes 123****8901. The number
		// needs at least 7 characters.
		phone = phone.substring(0, phone.length() - phone.substring(3).length()) + "****" + phone.substring(7);
		mtvMobile.setText(phone);

		metAddress = (EditText) findViewById(R.id.change_address);
		address = app.getAddress();
		metAddress.setText(address);

		metEmail = (EditText) findViewById(R.id.change_email);

		email = app.getEmail();
		if (!"null".equals(email)) {
			metEmail.setText(email);
		} else {
			metEmail.setText("");
		}
		mllMan = (LinearLayout) findViewById(R.id.change_man);
		mllWoman = (LinearLayout) findViewById(R.id.change_woman);
		mivGenderMan = (ImageView) findViewById(R.id.change_gender_man);
		mivGenderWoman = (ImageView) findViewById(R.id.change_gender_woman);
		gender = app.getGender();
		// Any gender other than "0", null included, selects woman. gender itself keeps the cached
		// value until a button is tapped.
		if ("0".equals(gender)) {
			mivGenderMan.setImageResource(R.drawable.select_circle_able);
			mivGenderWoman.setImageResource(R.drawable.select_circle_disable);
			sex = 0;
		} else {
			mivGenderMan.setImageResource(R.drawable.select_circle_disable);
			mivGenderWoman.setImageResource(R.drawable.select_circle_able);
			sex = 1;
		}
		mllMan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the button that is already selected does nothing.
				if (sex == 1) {
					mivGenderMan.setImageResource(R.drawable.select_circle_able);
					mivGenderWoman.setImageResource(R.drawable.select_circle_disable);
					sex = 0;
					gender = "0";
				}
			}
		});

		mllWoman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (sex == 0) {
					mivGenderMan.setImageResource(R.drawable.select_circle_disable);
					mivGenderWoman.setImageResource(R.drawable.select_circle_able);
					sex = 1;
					gender = "1";
				}
			}
		});
		metId = (EditText) findViewById(R.id.change_id);
		id = app.getId();
		if (!"null".equals(id)) {
			metId.setText(id);
		} else {
			metId.setText("");
		}

		metRealname = (EditText) findViewById(R.id.change_realname);
		realname = app.getRealname();
		metRealname.setText(realname);

		mtvUsername = (TextView) findViewById(R.id.change_username);
		username = app.getUsername();
		mtvUsername.setText(username);

		mbtnSubmit = (Button) findViewById(R.id.btn_change_info_submit);
		mbtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text fields are read into the shared fields at submit time, because postHttp
				// and the success handler use those fields.
				address = metAddress.getText().toString();
				email = metEmail.getText().toString();
				realname = metRealname.getText().toString();
				id = metId.getText().toString();
				// Checks run in the order name, address, region and stop at the first missing one;
				// email and id number are not checked.
				if (realname == null || realname.equals("")) {
					Toast.makeText(ChangeInfoActivity.this, getString(R.string.xingmingNull), Toast.LENGTH_SHORT).show();
				} else {
					if (address == null || address.equals("")) {
						Toast.makeText(ChangeInfoActivity.this, getString(R.string.connactAddressNull), Toast.LENGTH_SHORT).show();
					} else {
						if (area == null || area.equals("")) {
							Toast.makeText(ChangeInfoActivity.this, getString(R.string.connactAreaNull), Toast.LENGTH_SHORT).show();
						} else {
							postHttp();
						}
					}
				}
				
			}

		});
	}

	/**
	 * Request codes that onActivityResult uses to tell the two pickers apart.
	 */
	private static final int SELECT_PROFESSION = 3;

	private static final int SELECT_REGION = 2;

	private void postHttp() {
		try {
			MyLoading.getLoadingDialog(mContext).show();
			// The loading dialog stays up until a reply or the 30000 ms timer posts TIME_OUT. An
			// earlier submit's timer is cancelled first.
			if (timer != null) timer.cancel();
			timer = new Timer();
			// java.util.Timer runs this task on its own thread, so the task only sends TIME_OUT to
			// handler.
			timer.schedule(new TimerTask() {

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
			JSONObject msg = new JSONObject();
			msg.put("callMethod", "userinfoUpdate");
			msg.put("region", areaId); // 居住地
			msg.put("sex", gender); // 性别
			msg.put("email", email); // 电子邮箱
			msg.put("professional", profession); // 行业
			msg.put("address", address);// 家庭地址
			msg.put("idCardNo", id); // 身份证号
			msg.put("userName", username);// 用户名
			msg.put("realName", realname); // 真实姓名

			HttpPostNoFile mPost = new HttpPostNoFile(new HttpPostNoFile.PostListener() {

				@Override
				public void onSuccess(String data) {
					// obtainMessage sets what to SUCCESS, which the handler's switch needs.
					Message msg = handler.obtainMessage(SUCCESS);
					Bundle b = new Bundle();
					try {
						JSONObject returnJson = new Decrypt(data).result();
						returnCode = returnJson.getString("returnDesc");
						b.putString("returnValue", returnCode);
						msg.setData(b);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// If Decrypt or reading returnDesc throws, the timer and dialog are
						// stopped here, and nothing reaches handler.
						timer.cancel();
						MyLoading.getLoadingDialog(mContext).dismiss();
						Toast.makeText(ChangeInfoActivity.this, "请求结果校验失败！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(String data) {
				}
			});
			try {
				mPost.Uploadpost(msg, HttpUrl.url_user);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each picker result applies only on RESULT_OK, so a cancelled picker keeps the previous
		// value.
		if (requestCode == SELECT_PROFESSION && resultCode == RESULT_OK) {
			profession = data.getStringExtra("name");
			mtvProfession.setText(profession);
		}
		if (requestCode == SELECT_REGION && resultCode == RESULT_OK) {
			// The region picker returns both an id, which is sent, and a name, which is shown and
			// satisfies the submit check.
			areaId = data.getStringExtra("id");

			area = data.getStringExtra("name");
			mtvRegion.setText(area);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a pending timeout from posting TIME_OUT after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.change_person_info;
	}

}
