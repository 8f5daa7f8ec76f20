/*
 * Shows the user's messages in a pull-to-refresh list, ten per page, and opens a detail screen on
 * tap. postHttp sends a myMessage request for the range in startpage and overpage and starts a
 * timeout Timer. The decrypted receiptList is stored in a field, and a SUCCESS message lets the
 * handler append its rows to data through getData and refresh the adapter. Pull-down resets the
 * list and range to the first page, and pull-up moves both bounds by ten. onLoad ends either
 * gesture and saves the load time in shared preferences, which refreshUpdatedAtValue turns into
 * the header text.
 */
package cn.sh.ideal.activity.personcenter;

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
import cn.sh.ideal.adapter.CaseAdapter;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.view.MyLoading;
import cn.sh.ideal.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgInfoActivity extends EasyBaseAct implements XListView.IXListViewListener{

	private ImageView mBack;
	/**
	 * Latest page from the server, or null when the reply had none; read by getData when SUCCESS
	 * is handled.
	 */
	private JSONArray receiptList;
	private String returnCode;
	private Handler handler;
	private Context mContext;
	private HotlineApplication app;
	private static final int SUCCESS = 1;
	private static final int TIME_OUT = 0;
	/**
	 * 20 s before a request is reported as timed out.
	 */
	private static final int TIME_LIMIT = 20000;
	private Timer timer;
	private XListView lv;
	private List<Map<String, Object>> data;
	private CaseAdapter ca;
	/**
	 * Page bounds: 1 and 10 for the first page, 11 and 20 after one load-more.
	 */
	private int startpage =1;
	private int overpage = 10;
	/**
	 * Scratch fields overwritten for each row in getData.
	 */
	private String department;
	private String info;
	private String time;
	private String autoId;
	private SharedPreferences preferences;
	/**
	 * Key prefix; with mId fixed at -1 the stored key is updated_at-1.
	 */
	private static final String UPDATED_AT = "updated_at";
	private long lastUpdateTime;
	private int mId = -1;
	/**
	 * Separate from handler; used only to delay refresh and load-more by one second.
	 */
	private Handler mHandler;
	/**
	 * Flag that is 1 while a load-more is pending and reset to 0 in onLoad, on a reply or a
	 * timeout. It stops repeated scroll events from sending duplicate requests.
	 */
	private int stopHttp = 0;
	
	public static final long ONE_MINUTE = 60 * 1000L;
	public static final long ONE_HOUR = 60 * ONE_MINUTE;
	public static final long ONE_DAY = 24 * ONE_HOUR;
	/**
	 * Months count as 30 days and a year as 12 of them, so a year here is 360 days.
	 */
	public static final long ONE_MONTH = 30 * ONE_DAY;
	public static final long ONE_YEAR = 12 * ONE_MONTH;
	
	@Override
	public int bindLayout() {
		return R.layout.mymsginfo;
	}

	@Override
	public void initView(View v) {
		mContext = this;
		app  = (HotlineApplication) getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					// onLoad stops the list's spinners and clears stopHttp, so the user can retry
					// by pulling again.
					onLoad();
					Toast.makeText(MyMsgInfoActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				case SUCCESS:
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					onLoad();
					try {
						// getData appends to data, which is a fresh list after a pull-down, so the
						// adapter must be handed the current list each time.
						data = getData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ca.setData(data);
					ca.notifyDataSetChanged();

					refreshUpdatedAtValue();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// The reply reaches getData only through the handler's queue, so it is processed after
		// this method has assigned lv and ca.
		MyLoading.getLoadingDialog(mContext).show();
		postHttp();
		
		mBack = (ImageView) findViewById(R.id.btn_my_msg_back);
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lv = (XListView) findViewById(R.id.msg_list);
		
		data = new ArrayList<Map<String,Object>>();
		ca = new CaseAdapter(this,data);
		lv.setAdapter(ca);
		
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		mHandler = new Handler();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while no rows are loaded.
				if(data.isEmpty()){
					return;
				}
				
				// position 0 is the list header
				if ((position-1) > -1) {
					// Each tap position maps to the row before it, e.g. position 3 reads
					// data.get(2).
					String info = (String)data.get(position-1).get("info");
					String time = (String)data.get(position-1).get("time");
					String title = (String)data.get(position-1).get("title");
					String autoId = (String)data.get(position-1).get("autoId");
					String rpid = (String)data.get(position-1).get("rpid");
					
					Intent it = new Intent(MyMsgInfoActivity.this,MyMsgInfoDetailActivity.class);
					it.putExtra("content", info);
					it.putExtra("title", title);
					it.putExtra("time", time);
					it.putExtra("autoId", autoId);
					it.putExtra("rpid", rpid);
					it.putExtra("from", "2");
					startActivity(it);
				}
			}
		});
	}
	
	private void postHttp(){
		try {
			String userid = app.getUserid();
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
			json.put("callMethod", "myMessage");
			json.put("userid", userid);
			// Both bounds are sent as strings, e.g. "11" and "20" for the second page.
			json.put("startpage",startpage+"");
			json.put("overpage", overpage+"");
			HttpPostNoFile http = new HttpPostNoFile(new HttpPostNoFile.PostListener() {

				@Override
				public void onSuccess(String obj) {
					try {
						// A JSONException skips the SUCCESS message, so the loading state ends
						// only when the timer fires.
						JSONObject json = new Decrypt(obj).result();
						returnCode = json.getString("returnDesc");
						// isNull is true for a missing key or a JSON null; either leaves
						// receiptList null, which getData treats as no further page.
						if(json.isNull("receiptList")){
							receiptList = null;
						}else{
							receiptList = json.getJSONArray("receiptList");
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
					
				}
			});
			
			try {
				http.Uploadpost(json, HttpUrl.url_user);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends one map per receipt to data and returns that same list, keyed title, info, time,
	 * autoId, rpid and img as the adapter and item click read them. A page of fewer than ten
	 * items, e.g. 7, turns load-more off; a full page of 10 keeps it on.
	 */
	private  List<Map<String, Object>> getData() throws JSONException{
		if(receiptList != null){
			lv.setVisibility(View.VISIBLE);
			int size = receiptList.length();
			if(size < 10){
				lv.setPullLoadEnable(false);
			}else{
				lv.setPullLoadEnable(true);
			}
			for(int i=0; i<size; i++){
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject object = receiptList.getJSONObject(i);
				department = object.getString("department");
				info = object.getString("content");
				time = object.getString("createTime");
				// Keeps the first ten characters of createTime; a shorter value throws
				// StringIndexOutOfBoundsException.
				time = time.substring(0, 10);
				autoId = object.getString("autoId");
				String rpid = object.getString("rpid");

				map.put("title", department);
				map.put("info", info);
				map.put("time", time);
				map.put("autoId", autoId);
				map.put("rpid", rpid);
				map.put("img", R.drawable.iconxiaoxi);
				
				data.add(map);
			}
		}else{
			lv.setPullLoadEnable(false);
		}
		
		return data;
	}
	
	private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        stopHttp = 0;        
        // Stamps the current time under the list's key, so refreshUpdatedAtValue then reports it
        // as just now.
        preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
        refreshUpdatedAtValue();
    }
	
	/**
	 * Picks the largest unit the elapsed time reaches and truncates: 90 minutes (5,400,000 ms) is
	 * at least ONE_HOUR and under ONE_DAY, so it shows 1 hour. A stored -1 means no load was ever
	 * saved, and a negative gap means the clock went back.
	 */
	private void refreshUpdatedAtValue() {
        lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
        long time = System.currentTimeMillis() - lastUpdateTime;
        String updateAtValue;
        if (lastUpdateTime == -1) {
            updateAtValue = getResources().getString(R.string.not_updated_yet);
        } else if (time < 0) {
            updateAtValue = getResources().getString(R.string.time_error);
        } else if (time < ONE_MINUTE) {
            updateAtValue = getResources().getString(R.string.updated_just_now);
        }else if (time < ONE_HOUR) {
            updateAtValue = String.format(getResources().getString(R.string.updated_at), time / ONE_MINUTE + getString(R.string.minute));
        } else if (time < ONE_DAY) {
            updateAtValue = String.format(getResources().getString(R.string.updated_at), time / ONE_HOUR + getString(R.string.hour));
        } else if (time < ONE_MONTH) {
            updateAtValue = String.format(getResources().getString(R.string.updated_at), time / ONE_DAY + getString(R.string.days));
        } else if (time < ONE_YEAR) {
            updateAtValue = String.format(getResources().getString(R.string.updated_at), time / ONE_MONTH + getString(R.string.months));
        } else {
            updateAtValue = String.format(getResources().getString(R.string.updated_at), time / ONE_YEAR + getString(R.string.year));
        }
        lv.setRefreshTime(updateAtValue);
	}

	@Override
	public void onRefresh() {
		// The header shows the time since the last load while this one runs.
		refreshUpdatedAtValue();
		// After a 1 s delay the range resets and data is replaced rather than cleared, so the
		// adapter keeps showing the old rows until SUCCESS hands it the new list.
		mHandler.postDelayed(new Runnable() {
			 
			@Override
			public void run() {
				data = new ArrayList<Map<String,Object>>();
				startpage = 1;
				overpage = 10;
				postHttp();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		if(stopHttp == 0){
			stopHttp = 1;
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Both bounds move by ten, so the second load-more with no refresh between
					// asks for 21 to 30.
					startpage += 10;
					overpage += 10;
					postHttp();
				}
			}, 1000);
		}
	}
}
