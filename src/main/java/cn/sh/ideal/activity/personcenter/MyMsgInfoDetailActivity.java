/*
 * Shows one notice's time, sender department and content. The data comes straight from the
 * launching intent, or, when the intent's "from" extra is "1", it is fetched from the receipt
 * service by autoId. initView builds the handler, then initsView picks the source. On the fetch
 * path, postHttp's network callback stores the receipt fields and sends the decrypted returnDesc
 * to the handler, which fills the hidden layout and then calls posthttp1. The intent path calls
 * posthttp1 at once. Both paths leave time, title, content, autoId and rpId in fields that the
 * text views and the detail button read.
 */
package cn.sh.ideal.activity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.appealsearch.AppealSearchDetailActivity;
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

public class MyMsgInfoDetailActivity extends EasyBaseAct {
	private ImageView mBack;
	private TextView mtvTitle;
	private TextView mtvTime;
	private TextView mtvContent;
	private Button mbtnDetail;
	private String time;
	private String title;
	private String content;
	private Context mContext;
	private static final int TIME_OUT = 0;
	private static final int SUCCESS = 1;
	/**
	 * Milliseconds: the TIME_OUT message is sent 10 000 ms after the request starts unless a
	 * SUCCESS message has cancelled the timer first.
	 */
	private static final int TIME_LIMIT = 10000; // 10s超时
	private Timer timer;
	private String autoId;
	private String returnCode;
	private Handler handler;
	private Intent intent;
	private String rpId;
	private LinearLayout mllMsgInfo;
	@Override
	public void initView(View view) {
		mContext = this;
		// 页面消息处理
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TIME_OUT:
					// 取消加载框
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(MyMsgInfoDetailActivity.this,
							getString(R.string.check_net), Toast.LENGTH_SHORT)
							.show();
					break;
				case SUCCESS:
					String returnValue = msg.getData().getString("returnValue");
					// 取消timer
					timer.cancel();
					// 取消加载框
					MyLoading.getLoadingDialog(mContext).dismiss();

					// The layout, texts and status update are applied only when returnDesc equals
					// the queryReceverSuc string. Any other reply just closes the loading dialog
					// and leaves the layout hidden.
					if (getString(R.string.queryReceverSuc)
							.equals(returnValue)) {
						mllMsgInfo.setVisibility(View.VISIBLE);
						mtvTime.setText(time);
						mtvTitle.setText(title);
						mtvContent.setText(content);
						posthttp1();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		initsView();
	}
	/**
	 * 更新通知状态
	 */
	protected void posthttp1() {
		try {
			final JSONObject map = new JSONObject();
			map.put("callMethod", "updateReceiptStatus");
			map.put("autoid", autoId);
			// Both listener callbacks are empty, so the result of the updateReceiptStatus post
			// never reaches the page.
			HttpPostNoFile httppost = new HttpPostNoFile(
					new HttpPostNoFile.PostListener() {

						@Override
						public void onSuccess(String json) {
						}

						@Override
						public void onError(String error) {
						}
					});
			try {
				httppost.Uploadpost(map, HttpUrl.url_receipt);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading dialog, arms the 10 s timeout and then posts getReceiptByid for autoId. If
	 * the callback hits a JSONException it sends nothing, and only the timeout closes the dialog.
	 */
	private void postHttp() {
		// 加载loading
		try {
			MyLoading.getLoadingDialog(mContext).show();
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
			map.put("callMethod", "getReceiptByid");
			map.put("autoid", autoId);
			HttpPostNoFile httppost = new HttpPostNoFile(
					new HttpPostNoFile.PostListener() {

						@Override
						public void onSuccess(String json) {
							try {
								JSONObject resultJson = new Decrypt(json)
										.result();
								returnCode = resultJson
										.getString("returnDesc");
								// The receipt object must carry createTime, department, content
								// and rpid. A missing key throws before the SUCCESS message is
								// sent.
								JSONObject mInfo=resultJson.getJSONObject("receipt");
								time =mInfo.getString("createTime");
								title =mInfo.getString("department");
								content = mInfo.getString("content");
								rpId  = mInfo.getString("rpid");
								Bundle data = new Bundle();
								data.putString("returnValue", returnCode);
								Message msg = handler.obtainMessage(SUCCESS);// 告诉主线程执行任务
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
				httppost.Uploadpost(map, HttpUrl.url_receipt);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initsView() {
		mllMsgInfo = (LinearLayout)findViewById(R.id.mymsgdetail);
		mBack = (ImageView) findViewById(R.id.btn_my_msg_detail_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays empty if reading the intent throws, which selects the else branch below. A missing
		// "from" extra gives null and also lands there.
		String from = "";
		try {
			intent = getIntent();
			from = intent.getStringExtra("from");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With "1", the notice is fetched and the handler shows it later. Otherwise its fields
		// come from the intent and the status update is sent immediately.
		if ("1".equals(from)) {
			mllMsgInfo.setVisibility(View.GONE);
			autoId = intent.getStringExtra("autoId");
			postHttp();
		} else {
			title = intent.getStringExtra("title");
			time = intent.getStringExtra("time");
			content = intent.getStringExtra("content");
			autoId = intent.getStringExtra("autoId");
			rpId = intent.getStringExtra("rpid");
			posthttp1();
		}
		mtvContent = (TextView) findViewById(R.id.mymsg_detail_content);
		mtvTime = (TextView) findViewById(R.id.mymsg_detail_time);
		mtvTitle = (TextView) findViewById(R.id.mymsg_detail_title);
		// On the fetch path these fields may still be unset here. The handler sets the texts again
		// once the reply arrives.
		mtvTime.setText(time);
		mtvTitle.setText(title);
		mtvContent.setText(content);
		mbtnDetail = (Button) findViewById(R.id.btn_mymsg_detail_look);
		mbtnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyMsgInfoDetailActivity.this,
						AppealSearchDetailActivity.class);
				// Passes the rpid from the intent or from the fetched receipt, together with
				// from="1", to the appeal detail page.
				intent.putExtra("rpid", rpId);
				intent.putExtra("from", "1");
				startActivity(intent);
			}
		});
		
	}

	@Override
	public int bindLayout() {
		return R.layout.mymsginfodetail;
	}
}
