/*
 * Settings screen with a push-disturb toggle and a cache-clear button. The toggle flips the local
 * disturb flag and its image at once. postHttp then shows a progress dialog, starts a 30 s timer
 * and posts uppushstate. Either the reply or the timeout reaches handler, which cancels the timer,
 * dismisses the dialog and shows a toast. The starting disturb value and user name are read from
 * HotlineApplication before the views are built.
 */
package cn.sh.ideal.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.GetSDPath;

import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面，包含一些小的点击事件
 */
public class MoreSetActivity extends EasyBaseAct {

	private Handler handler;
	/**
	 * A value of 1 shows the more_set_kai image and any other value more_set_guan; state carries
	 * the matching "1" or "0" sent to the server.
	 */
	private int disturb;
	private String userName, returnCode;
	private ImageView mBack, mbtnDisturb;
	private RelativeLayout mrlRecycleMemory;
	private static final int TIME_LIMIT = 30000;
	private static final int TIME_OUT = 0;
	private static final int SEND_CODE = 1;
	private Timer timer;
	private String state = "1";
	private ProgressDialog dialog;
	private HotlineApplication app;

	@Override
	public void initView(View view) {
		// The handler must exist before any click can reach postHttp, because both the timer and
		// the reply callback send to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case TIME_OUT:
						// On timeout the fired timer is cancelled and the dialog dismissed, but a
						// later reply can still arrive and show its own result.
						timer.cancel();
						dialog.dismiss();
						Toast.makeText(MoreSetActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
						break;
					case SEND_CODE:
						Bundle bundle = msg.getData();
						// returnValue is compared with the changeSuc string resource; any other
						// description is reported with the setFaield message.
						String returnValue = bundle.getString("returnValue");
						timer.cancel();
						dialog.dismiss();
						if (returnValue.equals(getString(R.string.changeSuc))){
							Toast.makeText(MoreSetActivity.this, getString(R.string.setSuc), Toast.LENGTH_SHORT).show();

						}else {
							Toast.makeText(MoreSetActivity.this, getString(R.string.setFaield), Toast.LENGTH_SHORT).show();
						}

						break;
				}
				super.handleMessage(msg);

			}
		};
		app = (HotlineApplication)getApplication();
		userName = app.getUsername();
		disturb = app.getDisturb();
		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.btn_more_set_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreSetActivity.this.finish();
			}
		});
		mbtnDisturb = (ImageView) findViewById(R.id.btn_disturb);
		if (disturb == 1) {
			mbtnDisturb.setBackgroundResource(R.drawable.more_set_kai);
		} else {
			mbtnDisturb.setBackgroundResource(R.drawable.more_set_guan);
		}
		mbtnDisturb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going from 1 to 0 also calls turnOnPush on the push SDK, while going from 0 to 1
				// only posts the new state. The image and flag change before the server answers
				// and stay as set whatever the reply.
				if (disturb == 1) {
					mbtnDisturb.setBackgroundResource(R.drawable.more_set_guan);
					disturb = 0;
					state = "0";
					postHttp();
					PushManager.getInstance().turnOnPush(MoreSetActivity.this);
				} else {
					mbtnDisturb.setBackgroundResource(R.drawable.more_set_kai);
					disturb = 1;
					state = "1";
					postHttp();
				}
			}
		});

		mrlRecycleMemory = (RelativeLayout) findViewById(R.id.btn_recycle_memory);
		mrlRecycleMemory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除缓存图片和登录状态
				for (int i = 1; i < 4; i++) {
					File file = new File(GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/"
							+ "picture" + i + ".jpg");
					if (file.exists()) {
						file.delete();
					}
				}
				File file1 = new File(GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/");
				file1.delete();
				SharedPreferences sharedPreferences = getSharedPreferences("status", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("loginstatus", "0");
				editor.putString("notFirst", "1");
				// The editor applies clear before the puts regardless of call order, so the file
				// ends up holding only loginstatus "0" and notFirst "1". The next launch then
				// skips both the guide and the login. apply writes in the background.
				editor.clear();
				editor.apply();
				Toast.makeText(MoreSetActivity.this, getString(R.string.cleanSuc), Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 提交推送状态
	protected void postHttp() {
		// Each call creates a new dialog and timer and overwrites these fields, so the handler
		// dismisses and cancels only the latest ones.
		dialog = ProgressDialog.show(MoreSetActivity.this, null, getString(R.string.wait), true);
		// 设置超时
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				sendTimeOutMsg();
			}

			private void sendTimeOutMsg() {
				android.os.Message msg = new android.os.Message();
				msg.what = TIME_OUT;
				handler.sendMessage(msg);
			}

		}, TIME_LIMIT);
		try {
			JSONObject object = new JSONObject();
			object.put("callMethod", "uppushstate");
			object.put("userName", userName);
			object.put("state", state);
			HttpPostNoFile poster = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
				@Override
				public void onSuccess(String result) {
					try {
						Decrypt decrypt = new Decrypt(result);
						JSONObject object = decrypt.result();
						returnCode = object.getString("returnDesc");
						Bundle bundle = new Bundle();
						bundle.putString("returnValue", returnCode);
						// The parsed returnDesc goes to the handler in a SEND_CODE message. A
						// JSONException sends nothing, leaving the 30 s timeout to close the
						// dialog.
						android.os.Message msg = handler.obtainMessage(SEND_CODE);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String result) {

				}
			});
			try {
				poster.Uploadpost(object, HttpUrl.url_system);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int bindLayout() {

		return R.layout.more_set;
	}

}
