/*
 * Splash screen that decides where the app goes next. It first runs signature, hook and root
 * checks, then reads the "status" preferences. On a first launch it marks notFirst and opens
 * GuideActivity after 3 s. A later launch without a saved login opens MainActivity after 3 s. A
 * saved login posts userLogin, and MainActivity opens on the reply (sent 2 s after parsing) or
 * when the 6 s timer fires, whichever comes first. Timers run off the UI thread and reach it only
 * through handler messages; both later-launch paths also call loadImagesUrl to refill
 * ImageUrls.imgurls.
 */
package cn.sh.ideal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpPostNoRsa;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.DecryptMD5;
import cn.sh.ideal.util.HookCheck;
import cn.sh.ideal.util.ImageUrls;
import cn.sh.ideal.util.SignCheck;

import com.igexin.sdk.PushManager;
import com.scottyab.rootbeer.RootBeer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序载入界面
 */
public class IndexActivity extends EasyBaseAct {

	// 判断程序是否第一次运行
	private String notFirst;
	private String username, password;
	// ClientID
	private String token;
	private Handler handler;
	private Message msg;

	/**
	 * TIME_LIMIT bounds the login wait at 6000 ms, and TIME_LIMIT1 is the fixed 3000 ms stay for
	 * the guide and no-login paths. TIME_OUT, TIME_OUT1, TIME_OUT2 and SUCCESS are the handler's
	 * message codes.
	 */
	private static final int TIME_LIMIT = 6000;
	private static final int TIME_LIMIT1 = 3000;
	private static final int TIME_OUT = 0;
	private static final int TIME_OUT1 = 1;
	private static final int TIME_OUT2 = 2;
	private static final int SUCCESS = 3;
	private Timer timer, timer1;
	// Set when the login timeout has opened the main screen.
	private boolean timedOut;
	private HotlineApplication app;
	private String returnCode;
	//返回的数据
	private String userId, idCardNo, realName, mobile, email, professional, region, sex, address;

	@Override
	public void initView(View view) {

		app = (HotlineApplication) getApplication();
		// 客户端安全检测真伪
		SignCheck sig = new SignCheck(IndexActivity.this, "29:F5:3F:C7:24:CA:B0:0C:5D:17:E3:CC:B1:C0:34:10:63:BE:24:16");
		if (!sig.check()) {
			Toast.makeText(IndexActivity.this, "请到官方网站下载正版app", Toast.LENGTH_SHORT).show();
			finish();
		}
		// 客户端Hook检测
		if (HookCheck.isHook(IndexActivity.this)) {
			finish();
		}
		//RootBeer检查
		if (isRootedDevice()) {
			showRootDeviceWarningDialog();
		}
		if (isRootedDevice()) {
			return;
		}

		// 初始化推送
		PushManager.getInstance().initialize(IndexActivity.this);
		// 接受信息
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 连接网络超时提醒
					case TIME_OUT:
						timedOut = true;
						Toast.makeText(IndexActivity.this, getString(R.string.connectLong), Toast.LENGTH_SHORT).show();
						IndexActivity.this.finish();
						Intent mintent = new Intent(IndexActivity.this, MainActivity.class);
						startActivity(mintent);
						break;
					// 直接进入主页面
	                case TIME_OUT1:
					IndexActivity.this.finish();
					Intent intent1 = new Intent(IndexActivity.this, MainActivity.class);
					startActivity(intent1);
					break;
					// 进入引导页面
					case TIME_OUT2:
						IndexActivity.this.finish();
						Intent inte = new Intent(IndexActivity.this, GuideActivity.class);
						startActivity(inte);
						break;
					// Login reply handling: the 6 s timeout timer is cancelled so it cannot open a
					// second main screen, and a reply after the timeout opens none.
					case SUCCESS:
						timer.cancel();
						if (timedOut) {
							break;
						}
						finish();
						Intent intentmain = new Intent(IndexActivity.this, MainActivity.class);
						startActivity(intentmain);
						break;
				}
				super.handleMessage(msg);

			}
		};

		// 获取到的基本信息
		SharedPreferences sharedPreferences = getSharedPreferences("status", MODE_PRIVATE);// 私有数据
		// 判断登陆标识
		String loginStatus = sharedPreferences.getString("loginstatus", "");
		// The stored user name and password under keys "abc" and "def" go through DecryptMD5.JM
		// into the login request; absent keys read as empty strings.
		username = sharedPreferences.getString("abc", "");
		password = sharedPreferences.getString("def", "");
		notFirst = sharedPreferences.getString("notFirst", "");
		// 判断是否第一次运行本应用
		if ("1".equals(notFirst)) {
			 if ("1".equals(loginStatus)) {
				//走登录接口，获取ClientID，返回失败均跳转至首页面
				try {
				// 超时后跳转主页面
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

					// Client ID fallback: ask the push SDK; if that gives null, re-initialize and
					// ask again; if still null, use the ClientID saved in preferences.
					token = PushManager.getInstance().getClientid(IndexActivity.this);
					if (token == null) {
						PushManager.getInstance().initialize(IndexActivity.this);
						token = PushManager.getInstance().getClientid(IndexActivity.this);
						if (token == null) {
							token = sharedPreferences.getString("ClientID", "");
						}
					}
				// 获取轮播图片url
				loadImagesUrl();
					JSONObject jObObject = new JSONObject();
					jObObject.put("callMethod", "userLogin");
					jObObject.put("token", token);
					jObObject.put("source", "2");
					jObObject.put("pushPlat", "1");
					jObObject.put("userName", DecryptMD5.JM(username));
					jObObject.put("passWord", DecryptMD5.JM(password));
					HttpPostNoFile poster = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
						@Override
						public void onSuccess(String result) {
							// The SUCCESS message is obtained before parsing, so it is sent
							// whether login succeeds or fails. Only a JSONException skips it,
							// leaving the 6 s timer to move on.
							msg = handler.obtainMessage(SUCCESS);
							try {
								Decrypt decrypt = new Decrypt(result);
								JSONObject object = decrypt.result();
								returnCode = object.getString("returnDesc");
								Bundle bundle = new Bundle();
								// 判断是否登录成功
								if (returnCode.equals(getString(R.string.loginSuc))) {
									username = object.getString("userName");
									app.setUsername(username);
									idCardNo = object.getString("idCardNo");
									app.setId(idCardNo);
									sex = object.getString("sex");
									app.setGender(sex);
									professional = object.getString("professional");
									app.setProfession(professional);
									address = object.getString("address");
									app.setAddress(address);
									email = object.getString("email");
									app.setEmail(email);
									realName = object.getString("realName");
									app.setRealname(realName);
									mobile = object.getString("mobile");
									app.setMobile(mobile);
									userId = object.getString("id");
									app.setUserid(userId);
									region = object.getString("region");
									app.setRegion(region);
									int disturb = Integer.parseInt(object.getString("ispush"));
									app.setDisturb(disturb);
									app.setLoginstatus(true);
									app.setClientid(token);
								} else {
									app.setLoginstatus(false);
								}
								bundle.putString("returnValue", returnCode);
								msg.setData(bundle);
								// The 2 s delay counts against the 6 s limit. Example: a reply
								// parsed at 3 s is delivered at 5 s and opens MainActivity. One
								// parsed at 4.5 s is delivered at 6.5 s, after the timeout has
								// already opened it, so it only cancels the timer.
								timer1 = new Timer();
								TimerTask task = new TimerTask() {
									@Override
									public void run() {
										handler.sendMessage(msg);
									}
								};
								timer1.schedule(task, 2000);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(String result) {

						}
					});

					try {
						poster.Uploadpost(jObObject, HttpUrl.url_user);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			} else {
				 //不进行登陆操作
				 // 设置停留时间
				 timer = new Timer();
				 timer.schedule(new TimerTask() {

					 @Override
					 public void run() {
						 sendTimeOutMsg();
					 }

					 private void sendTimeOutMsg() {
						 android.os.Message msg = new android.os.Message();
						 msg.what = TIME_OUT1;
						 handler.sendMessage(msg);
					 }

				 }, TIME_LIMIT1);
				 // 获取轮播图片url
				 loadImagesUrl();
				 // 获取ClientID
				 token = PushManager.getInstance().getClientid(IndexActivity.this);
				 if (token == null) {
					 PushManager.getInstance().initialize(IndexActivity.this);
					 token = PushManager.getInstance().getClientid(IndexActivity.this);
					 if (token == null) {
						 token = sharedPreferences.getString("ClientID", "");
					 }
					 // The client ID is stored in the app only when the first lookup returned
					 // null; a non-null first result stays in the token field alone.
					 app.setClientid(token);
				 }
			 }
		 } else {
			 // commit writes notFirst synchronously before the guide timer starts, so the next
			 // launch skips the guide even if this one ends during the 3 s wait.
			 SharedPreferences sharedPreferences1 = getSharedPreferences("status", this.MODE_PRIVATE);
			 SharedPreferences.Editor editor = sharedPreferences1.edit();
			 editor.putString("notFirst", "1");
			 editor.commit();
			 //进入引导页面
			 // 设置停留时间
			 timer = new Timer();
			 timer.schedule(new TimerTask() {

				 @Override
				 public void run() {
					 sendTimeOutMsg();
				 }

				 private void sendTimeOutMsg() {
					 android.os.Message msg = new android.os.Message();
					 msg.what = TIME_OUT2;
					 handler.sendMessage(msg);
				 }

			 }, TIME_LIMIT1);
			 // 获取ClientID
			 token = PushManager.getInstance().getClientid(IndexActivity.this);
			 if (token == null) {
				 PushManager.getInstance().initialize(IndexActivity.this);
				 token = PushManager.getInstance().getClientid(IndexActivity.this);
				 if (token == null) {
					 token = sharedPreferences.getString("ClientID", "");
				 }
				 app.setClientid(token);
			 }
		 }


	}

	// 获取轮播图片url
	private void loadImagesUrl() {
		HttpPostNoRsa posterDun = new HttpPostNoRsa(new HttpPostNoRsa.PostNoRsaListener() {
			@Override
			public void onSuccess(String result) {
				try {
					// The list is replaced before the response is parsed, so a non-zero errorcode
					// or a parse error leaves it empty instead of keeping earlier URLs. Entries
					// are added in ImgList order.
					ImageUrls.imgurls = new ArrayList<String>();

					JSONObject jsonObj = new JSONObject(result);
					int status = jsonObj.getInt("errorcode");
					if (0 == status) {
						JSONArray o = jsonObj.getJSONArray("ImgList");
						for (int i = 0; i < o.length(); i++) {
							JSONObject js = (JSONObject) o.opt(i);
							String p = js.getString("img");
							ImageUrls.imgurls.add(p);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String result) {
			}
		});
		try {
			JSONObject jobObject1 = new JSONObject();
			jobObject1.put("channelId", "");
			jobObject1.put("pageNo", "");
			posterDun.Uploadpost(jobObject1, HttpUrl.url_imgs);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//Root设备检测
	private boolean isRootedDevice() {
		// Each call builds a new RootBeer and runs the full check again.
		RootBeer rootBeer = new RootBeer(this);
		return rootBeer.isRooted();
	}

	private void showRootDeviceWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设备存在风险");
		builder.setMessage("您的设备已经Root，可能存在安全风险。为了保护您的数据安全，应用即将退出。");
		builder.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();

			}
		});
		// Without cancel, back cannot dismiss the dialog, so finishing through the button is the
		// only way out.
		builder.setCancelable(false);
		builder.show();
	}
	@Override
	public int bindLayout() {
		return R.layout.index;
	}

}
