/*
 * Shows the installed app's version name and, when the check row is tapped, asks the server
 * whether a newer version exists. initView reads versionCode and versionName first. postHttp later
 * sends versionCode to the server and starts a 20-second Timer. The listener decrypts the reply
 * and hands its fields to a main-thread Handler in a Bundle. The Handler cancels the Timer and
 * shows either an update dialog or a toast; if the Timer fires first, it posts TIME_OUT instead.
 */
package cn.sh.ideal.activity.aboutus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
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

/**
 * 
 * 版本信息
 *
 */
public class VersionInfoActivity extends EasyBaseAct
 {
	private ImageView mBack;
	// 版本
	private TextView mtvVersionName;
	// 版本信息检测
	private RelativeLayout mrlCheck;
	// 线程句柄
	private Handler handler;
	/**
	 * Equals the default Message.what of 0, so the bare Message built in onSuccess is handled as
	 * SUCCESS without its what field being set.
	 */
	private final static int SUCCESS = 0;
	// 超时
	private final static int TIME_OUT = 1;
	// 超时时间 
	private final static int TIME_LIMIT = 20000;
	
	// 定时器
	private Timer timer;

	// 加载框
	private Context mContext;
	
	/**
	 * Installed versionCode, compared with the server's versionId and also sent in the request;
	 * stays 0 if the package lookup fails.
	 */
	private int version;
	
	/**
	 * Shown in mtvVersionName; stays null if the package lookup fails.
	 */
	private String versionName;
	
	// 接受 传过来的请求码
	private String returnCode;

	@Override
	public void initView(View view) {
		mContext=this;
		// A no-argument Handler binds to the Looper of the thread that runs initView, so the Timer
		// thread and the HTTP listener send it messages rather than touching views themselves.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case SUCCESS:
					Bundle bundle = msg.getData();
					String returnValue = bundle.getString("returnValue");
					// Cancelling here stops the pending TIME_OUT task from firing after a reply
					// has already been handled.
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					// Only an exact match with the check_ok string counts as a successful check;
					// any other returnDesc is shown verbatim in a toast.
					if (getString(R.string.check_ok).equals(returnValue)) {
						String Version = bundle.getString("Version");
						String Id = bundle.getString("VersionId");
						String Content = bundle.getString("VersionContent");

						// The update dialog appears only when the server's versionId is greater
						// than the installed versionCode. For example, installed 5 and server "6"
						// shows the dialog, while server "5", or a reply without a version, shows
						// the up-to-date toast.
						if (!"".equals(Id) && Integer.parseInt(Id) > version) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									VersionInfoActivity.this);
							LayoutInflater inflater = LayoutInflater
									.from(VersionInfoActivity.this);
							View dview = inflater.inflate(
									R.layout.dialog_view, null);

							dialog.setView(dview);
							dialog.setIcon(R.drawable.logo);
							dialog.setTitle(getString(R.string.newVision)
									+ Version);
							dialog.setMessage(getString(R.string.newContet)
									+ "\n" + Content + "\n"
									+ getString(R.string.isdownload));
							dialog.setPositiveButton(
									getString(R.string.pwSubmit),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Opens the upgrade_url resource with ACTION_VIEW, so
											// whatever app handles that URI takes over.
											Uri uri = Uri.parse(getString(R.string.upgrade_url));
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(intent);
										}
									});
							dialog.setNegativeButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							
							dialog.create().show();
						} else {
							Toast.makeText(VersionInfoActivity.this,
									getString(R.string.thisNew),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(VersionInfoActivity.this, returnValue,
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Reached when the Timer fires before a SUCCESS message cancels it; it only
				// dismisses the loading dialog and hints at the network.
				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(VersionInfoActivity.this,getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		
		//获取应用信息
		
		PackageManager pm = getPackageManager();
		try {
			// Flags of 0 request no extra package data; only versionCode and versionName are
			// needed.
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
		//退出
		mBack = (ImageView) findViewById(R.id.btn_version_info_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VersionInfoActivity.this.finish();
			}
		});

		// 版本号
		mtvVersionName = (TextView) findViewById(R.id.version_id);
		mtvVersionName.setText(versionName);
		
		
		// 版本信息检测
		mrlCheck = (RelativeLayout) findViewById(R.id.check_new_version);
		mrlCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Each tap starts a fresh request and Timer.
				postHttp();	
			}
		});
	}
	
	/**
	 * 
	 * @Title: postHttp
	 * @Description: 版本检测
	 * @return void 返回类型
	 */
	private void postHttp(){
		
		try {
			MyLoading.getLoadingDialog(mContext).show();
			// Overwriting the field means the handler cancels the Timer from the most recent
			// request.
			timer = new Timer();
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

			JSONObject json = new JSONObject();
			json.put("callMethod", "checkversion");
			json.put("platform", "1");
			// Sent as a string, for example versionCode 5 becomes "5".
			json.put("versionId", version + "");

			HttpPostNoFile httpPostNoFile = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
				
				@Override
				public void onSuccess(String success) {
					Message msg = new Message();
					JSONObject decrypt = null;
					
					try {
						decrypt = new Decrypt(success).result();
						// getString throws when returnDesc is missing; the catch below then sends
						// no message, so only the timeout closes the loading dialog.
						returnCode = decrypt.getString("returnDesc");
						// This local versionName shadows the field holding the installed name.
						String versionName = "", versionId="", upcontent="";
						
						// If "version" is absent or JSON null, all three values stay "", which the
						// handler treats as already up to date.
						if (!decrypt.isNull("version")) {
							JSONObject job = decrypt.getJSONObject("version");
							versionName = job.getString("version");
							versionId =job.getString("versionId");
							upcontent = job.getString("upContent");
						}
						
						Bundle bundle = new Bundle();
						bundle.putString("returnValue", returnCode);
						bundle.putString("Version", versionName);
						bundle.putString("VersionId", versionId);
						bundle.putString("VersionContent", upcontent);
						msg.setData(bundle);
						handler.sendMessage(msg);
						
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(String error) {
				}
			});
			
			try {
				// Posts json to HttpUrl.url_system; the listener above receives the response text.
				httpPostNoFile.Uploadpost(json, HttpUrl.url_system);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}catch(JSONException e) {
			e.printStackTrace();
		}	
	}

	@Override
	public int bindLayout() {
		return R.layout.version_info;
	}

}
