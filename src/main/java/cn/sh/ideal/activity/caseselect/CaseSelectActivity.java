/*
 * Loads pages of public cases from the server and shows them in an XListView with pull-to-refresh
 * and load-more; tapping a row opens CaseDetailActivity. postHttp sends the current page, the
 * listener decrypts the reply into commentList, and a SUCCESS message brings control back to the
 * handler. On the main thread, the handler appends the rows to data through getData and refreshes
 * the adapter. A 20-second Timer started with the first request posts TIME_OUT if no reply
 * arrives, and the time of the last load is kept in SharedPreferences to label the refresh header.
 */
package cn.sh.ideal.activity.caseselect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.view.MyLoading;
import cn.sh.ideal.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseSelectActivity extends EasyBaseAct implements XListView.IXListViewListener {
	private XListView lv;
	/** 翻页的索引 */
	private int page = 1;
	/**
	 * Single list shared with the adapter; getData appends to it and onRefresh clears it.
	 */
	private List<CaseModel> data = new ArrayList<CaseModel>();
	//适配器
	private ModelAdapter ca;
	//去网络查询的时候使用
	private Handler mHandler;
	private Timer timer;
	/**
	 * Rows from the latest reply, written by the network callback and read by getData on the
	 * handler.
	 */
	private JSONArray commentList;
	private SharedPreferences preferences;
	private Context mContext;
	//更新的刻字符串key
	private static final String UPDATED_AT = "updated_at";
	//上次更新的时间
	private long lastUpdateTime;
	//具体的时间间隔
	public static final long ONE_MINUTE = 60 * 1000;
	public static final long ONE_HOUR = 60 * ONE_MINUTE;
	public static final long ONE_DAY = 24 * ONE_HOUR;
	/**
	 * A month is taken as 30 days and a year as 12 of those, so 360 days.
	 */
	public static final long ONE_MONTH = 30 * ONE_DAY;
	public static final long ONE_YEAR = 12 * ONE_MONTH;
	
	private static final int SUCCESS = 0;
	private static final int TIME_OUT = 1;
	/**
	 * Timeout in milliseconds, so 20 seconds.
	 */
	private static final int TIME_LIMIT = 20000;
	private Handler handler;
	
	//每个页面标识值
	private int mId = -1;
	private ImageView mBack;

	@Override
	public int bindLayout() {
		return R.layout.case_select;
	}

	@Override
	public void initView(View view) {
		mContext = this;
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		// Built here on the main thread, so every message runs on the UI thread; onLoad runs first
		// for each one, stopping both list animations whatever the outcome.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				onLoad();
				switch (msg.what) {
				case SUCCESS:
					// Stops the pending TimerTask so a later TIME_OUT does not show the network
					// toast after the data has arrived.
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					
					try {
						getData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ca.setData(data);
					ca.notifyDataSetChanged();
					// onLoad has just saved the current time, so this shows the just-updated text.
					refreshUpdatedAtValue();
					break;
				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(CaseSelectActivity.this,
							CaseSelectActivity.this.getString(R.string.check_net),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
			
		};
		MyLoading.getLoadingDialog(mContext).show();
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
		// The reply reaches the list only through the handler's queue, which runs after initView
		// below has set lv and ca.
		postHttp();
		initView();
	}

	/**
	 * 刷新刷新的时间
	 */
	protected void refreshUpdatedAtValue() {
		//获得上次刷新的时间
		lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		// Example: the last load was 3,720,000 ms ago (62 minutes), so time is at least ONE_HOUR
		// but under ONE_DAY, and 3,720,000 / ONE_HOUR gives 1 hour. A stored value of -1 means no
		// load was ever saved, and a negative time means the clock is now behind the saved value.
		long now = System.currentTimeMillis();
		long time = now - lastUpdateTime;
		String updateAtValue;
		if (lastUpdateTime == -1) {
			updateAtValue = getResources().getString(R.string.not_updated_yet);
		} else if (time < 0) {
			updateAtValue = getResources().getString(R.string.time_error);
		} else if (time < ONE_MINUTE) {
			updateAtValue = getResources().getString(R.string.updated_just_now);
		} else if (time < ONE_HOUR) {
			updateAtValue = String.format(getResources().getString(
					R.string.updated_at), (time / ONE_MINUTE)
					+ getString(R.string.minute));
		} else if (time < ONE_DAY) {
			updateAtValue = String.format(getResources().getString(
					R.string.updated_at), (time / ONE_HOUR)
					+ getString(R.string.hour));
		} else if (time < ONE_MONTH) {
			updateAtValue = String.format(getResources().getString(
					R.string.updated_at), (time / ONE_DAY)
					+ getString(R.string.days));
		} else if (time < ONE_YEAR) {
			updateAtValue = String.format(getResources().getString(
					R.string.updated_at), (time / ONE_MONTH)
					+ getString(R.string.months));
		} else {
			updateAtValue = String.format(getResources().getString(
					R.string.updated_at), (time / ONE_YEAR)
					+ getString(R.string.year));
		}
		lv.setRefreshTime(updateAtValue);
	}

	private void postHttp() {
		// Request body is {"callMethod":"selAllAppealPublic","startPage":page}, with pages counted
		// from 1.
		JSONObject data = new JSONObject();
		try {
			data.put("callMethod", "selAllAppealPublic");
			data.put("startPage", page);
			HttpPostNoFile post = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
				@Override
				public void onSuccess(String result) {
					// JSON failures send no message, leaving the timeout as the only thing that
					// ends the loading state.
					Message msg = new Message();
					JSONObject json;
					try {
						// Decrypt turns the raw response into the JSON object whose returnList and
						// returnCode are read below.
						Decrypt de = new Decrypt(result);
						json = de.result();
						if (json.has("returnList")) {
							commentList = json.getJSONArray("returnList");
						}
						// 获取服务端返回信息，放入Bundle中
						String value = json.getString("returnCode");
						Bundle b = new Bundle();
						b.putString("returnValue", value);

						msg.setData(b);
						// returnCode is put in the bundle but the handler does not read it.
						msg.what = SUCCESS;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String error) {
					// Ends the loading state at once with the network message; a failed next page
					// is asked for again on the next load more.
					timer.cancel();
					// Keeps page at 1 or above, so a failed first page is not moved to page 0.
					if (page > 1) {
						page--;
					}
					handler.sendEmptyMessage(TIME_OUT);
				}

			});
			try {
				post.Uploadpost(data, HttpUrl.url_appealpublic);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	private void initView() {
		lv = (XListView) findViewById(R.id.listview);

		// Given the same list object that getData fills, so notifyDataSetChanged picks up appended
		// rows.
		ca = new ModelAdapter(this, data);

		lv.setAdapter(ca);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		mHandler = new Handler();
		mBack = (ImageView) findViewById(R.id.btn_case_select_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(CaseSelectActivity.this,
						CaseDetailActivity.class);
				// The row at position 1 opens data[0]; the list index is always one less than the
				// clicked position.
				intent.putExtra("case", data.get(position-1));
				startActivity(intent);
			}
		});
	}

	/**
	 * 讲服务端返回的json串装入集合
	 */
	private List<CaseModel> getData() throws JSONException {
		// Example: a reply of 15 rows turns load-more off, and a reply of 20 keeps it on, so a
		// page shorter than 20 is treated as the last. Each row must have all six string keys, or
		// getString throws and the remaining rows are not added.
		if(null != commentList){
			int length = commentList.length();
			if (length < 20) {
				lv.setPullLoadEnable(false);
			} else {
				lv.setPullLoadEnable(true);
			}
			for(int i=0;i<length;i++){
				JSONObject o = commentList.getJSONObject(i);
				CaseModel model = new CaseModel(o.getString("relTitle"), o.getString("content"),
						o.getString("startTime"), o.getString("createTime"), o.getString("struName"), o.getString("reply"));
				data.add(model);
			}
		}else{
			// No reply with a returnList has arrived yet, so there is nothing more to page
			// through.
			lv.setPullLoadEnable(false);
		}
		return data;
	}
	
	//停止刷新动画并重置状态
	private void onLoad() {
		// Runs for a timeout too, so the saved last-update time is also renewed when no data came
		// back.
		lv.stopRefresh();
		lv.stopLoadMore();
		//重新记录刷新的时间
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		refreshUpdatedAtValue();
	}
	
	//当刷新时，页面从第一条数据开始，page也重置
	public void onRefresh() {
		// The header shows the time since the last load while this one runs.
		refreshUpdatedAtValue();
		// Waits one second before it resets the page and sends the request.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				//重置，从第一页查询
				page = 1;
				// Cleared before the request so the first page replaces the old rows instead of
				// being appended after them.
				data.clear();
				postHttp();
			}
		}, 1000);
	}

	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			public void run() {
				// Moves to the next page before sending; onError moves it back if the request
				// fails.
				page += 1;
				postHttp();
			}
		}, 1000);
	}
	
}
