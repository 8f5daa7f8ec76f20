/*
 * Loads the per-department receipt list for one appeal, identified by the "rpid" extra, and shows
 * it in a list that refreshes each time the screen resumes. posthttp guards against overlapping
 * requests with isQuerying, starts a TIME_LIMIT timer that posts TIME_OUT, and sends a
 * getRpinfoDtl request. The response is decrypted and stored in content, annexIds and receiptList,
 * and a SUCCESS message then reaches the UI-thread handler, which builds rows through getData and
 * attaches a DepartmentAdapter. Tapping a row opens AppealItemDetailListActivity. Unread rows are
 * opened for a result, so that on return the list is queried again and a RedPotEvent is posted.
 */
package cn.sh.ideal.activity.appealsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.model.WorkOrderModel;
import cn.sh.ideal.adapter.DepartmentAdapter;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.bean.RedPotEvent;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.view.MyLoading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppealItemDepartmentActivity extends EasyBaseAct {

	/**
	 * SUCCESS and TIME_OUT are handler message codes, READED is the request code for unread rows,
	 * and TIME_LIMIT is the timeout in milliseconds.
	 */
	private static final int SUCCESS = 1;
	private static final int TIME_OUT = 0;
	private static final int READED = 9;
	private static final int TIME_LIMIT = 10000;

	private Context mContext;
	private HotlineApplication app;
	private Intent intent;
	private Timer timer;
	private Handler handler;
	private String returnCode;
	/**
	 * department, status and wpid are overwritten for each row in getData, so afterwards they hold
	 * the values of the last receipt only.
	 */
	private String content, status, rpid, wpid, department, userID,annexIds;
	private JSONArray receiptList;
	private JSONObject retrpinfo;
	private List<Map<String, Object>> data;
	private ListView lv;
	private ImageView mBack;
	private WorkOrderModel workOrderModel = null;
	private LinearLayout mllDepartmentDialog;
	
	/**
	 * Set when a request starts and cleared by SUCCESS, TIME_OUT or onError; if parsing the
	 * response throws, only the still-pending timeout clears it, after TIME_LIMIT.
	 */
	private boolean isQuerying = false;
	private int readflagcount = 0;
	private int type = 0;

	@Override
	public void initView(View view) {
		mContext = this;

		app = (HotlineApplication) getApplication();
		intent = getIntent();
		// Created on the UI thread in initView, so both the network callback and the Timer thread
		// route their results here, and views are touched only on this thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					isQuerying = false;
					String returnValue = msg.getData().getString("returnValue");

					// Cancelling here stops the pending TimerTask from later posting TIME_OUT and
					// showing a network toast after a successful load.
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					// The server's returnDesc is shown as a toast unless it equals the checkOK
					// string resource.
					if (!getString(R.string.checkOK).equals(returnValue)) {
						Toast.makeText(AppealItemDepartmentActivity.this,
								returnValue, Toast.LENGTH_SHORT).show();
					}
					// 初始化ListView
					try {
						data = getData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DepartmentAdapter adapter = new DepartmentAdapter(
							AppealItemDepartmentActivity.this, data);
					lv.setAdapter(adapter);

					// Two or more receipts show the extra panel; a single receipt or a null list
					// leaves it as the layout set it.
					if (receiptList != null && receiptList.length() > 1) {
						mllDepartmentDialog.setVisibility(View.VISIBLE);
					}
					break;
				case TIME_OUT:
					isQuerying = false;
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(AppealItemDepartmentActivity.this,
							getString(R.string.check_net), Toast.LENGTH_SHORT)
							.show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The loading dialog is shown only here, before the first request; later refreshes from
		// posthttp do not show it again, though SUCCESS and TIME_OUT still dismiss it.
		MyLoading.getLoadingDialog(mContext).show();
		initView();
	}

	@Override
	protected void onResume() {
		// onResume runs on first start and on every return. When returning from a READED row,
		// onActivityResult has already started a query, so this call returns early on isQuerying.
		posthttp();
		super.onResume();
	}

	private void posthttp(){
		
		if(isQuerying){
			return;
		}
		
		isQuerying = true;

		// 发送请求
		try {
			userID = app.getUserid();
			rpid = intent.getStringExtra("rpid");

			// Each request gets a new Timer, which replaces the field; the SUCCESS branch cancels
			// only this latest one.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					sendTimeOutMsg();
				}

				private void sendTimeOutMsg() {
					Message message = new Message();
					message.what = TIME_OUT;
					handler.sendMessage(message);
				}
			}, TIME_LIMIT);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("callMethod", "getRpinfoDtl");
			jsonObject.put("userid", userID);
			jsonObject.put("rpid", rpid);

			HttpPostNoFile httpPost = new HttpPostNoFile(
					new HttpPostNoFile.PostListener() {
						@Override
						public void onSuccess(String result) {
							// 返回结果
							try {
								// getString and getJSONObject throw when a key is missing, which
								// skips the SUCCESS message entirely.
								JSONObject jsonDataResult = new Decrypt(result)
										.result();
								returnCode = jsonDataResult
										.getString("returnDesc");
								retrpinfo = jsonDataResult
										.getJSONObject("retrpinfo");

								// annexIds is set only when the key exists; otherwise it keeps its
								// value from an earlier response, or null.
								if(retrpinfo.has("annexIds")){
									annexIds = retrpinfo.getJSONArray("annexIds").toString();
								}
								
								content = retrpinfo.getString("content");
								// isNull is true both for an absent key and for an explicit JSON
								// null, and either case gives the placeholder row in getData.
								if (retrpinfo.isNull("receiptList")) {
									receiptList = null;
								} else {
									receiptList = retrpinfo
											.getJSONArray("receiptList");
								}

								Bundle bundle = new Bundle();
								bundle.putString("returnValue", returnCode);
								Message msg = handler.obtainMessage(SUCCESS);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String error) {
							// Only the flag is reset. The timer keeps running, so TIME_OUT still
							// fires later, dismisses the dialog and shows the check_net toast.
							isQuerying = false;
						}
					});
			try {
				httpPost.Uploadpost(jsonObject, HttpUrl.url_rpinfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public int bindLayout() {
		return R.layout.appeal_item_department;
	}

	private void initView() {

		try {
			// Any failure is swallowed, leaving workOrderModel null and type 0.
			workOrderModel = (WorkOrderModel) this.getIntent()
					.getSerializableExtra("workOrderModel");
			type = getIntent().getIntExtra("type",0);
		} catch (Exception e) {
		}

		mllDepartmentDialog = (LinearLayout) findViewById(R.id.departmentDialog);

		lv = (ListView) this.findViewById(R.id.appeal_department_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes the list built by getData; the placeholder row carries an
				// empty wpid.
				String wpid = (String) data.get(position).get("wpid");

				Intent intent = new Intent(AppealItemDepartmentActivity.this,
						AppealItemDetailListActivity.class);

				intent.putExtra("rpid", rpid);
				intent.putExtra("wpid", wpid);
				intent.putExtra("content", content);
				intent.putExtra("annexIds", annexIds);
				if (workOrderModel != null) {
					intent.putExtra("workOrderModel",
							workOrderModel);
				}

				// addPot is "1" only for receipts whose readFlag is "0". Example: an unread row
				// goes through startActivityForResult with READED, while a read row uses a plain
				// start, which never triggers the refresh below.
				if ("1".equals(data.get(position).get("addPot"))) {
					startActivityForResult(intent, READED);// 用于点击未查看过的科室时点返回将小红点暂时显示
				} else {
					startActivity(intent);
				}
			}
		});

		mBack = (ImageView) this
				.findViewById(R.id.btn_appeal_item_department_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the launching intent back unchanged with RESULT_CANCELED.
				AppealItemDepartmentActivity.this.setResult(RESULT_CANCELED, intent);
				AppealItemDepartmentActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case READED:
			// The detail screen's back handling returns RESULT_CANCELED, so this branch is the
			// normal return path.
			if (resultCode == RESULT_CANCELED) {
				// Requeries so the row's read state updates, and posts a RedPotEvent with this
				// screen's type and 0.
				posthttp();
				EventBus.getDefault().post(new RedPotEvent(type, 0, false));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one map per receipt with the keys department, status, wpid, readflagcount and addPot.
	 * When receiptList is null it returns a single placeholder row with empty strings, a
	 * readflagcount of -1 and no addPot. A missing key in any item throws, and the whole list is
	 * abandoned.
	 */
	private List<Map<String, Object>> getData() throws JSONException {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (receiptList != null) {
			JSONObject item;
			int length = receiptList.length();
			for (int i = 0; i < length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				item = receiptList.getJSONObject(i);

				if ("0".equals(item.getString("readFlag"))) {
					map.put("addPot", "1");
				} else {
					map.put("addPot", "0");
				}

				department = item.getString("department");
				status = item.getString("wpState");
				wpid = item.getString("wpid");
				readflagcount = item.getInt("readflagcount");
				
				map.put("department", department);
				map.put("status", status);
				map.put("wpid", wpid);
				map.put("readflagcount", readflagcount);

				list.add(map);
			}
		} else {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("department", "");
			map.put("status", "");
			map.put("wpid", "");
			map.put("readflagcount", -1);
			
			list.add(map);
		}
		return list;
	}

}
