/*
 * Shows the signed-in user's appeal records as a paged list with pull-to-refresh and
 * pull-to-load-more, and opens the details of a tapped record. posthttp sends a list request with
 * the current filters and page bounds, and posthttp1 sends a detail request for the tapped record.
 * Both decode the reply through Decrypt and post a result code to the UI-thread handler, which
 * updates the list or opens the next screen. A one-shot Timer per request posts a timeout message
 * after ten seconds unless a success message cancels it first. The paging fields, the filter
 * strings and the static data list are shared by every path, so each new search resets them before
 * its first request.
 */
package cn.sh.ideal.activity.appealsearch;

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
import cn.sh.ideal.adapter.AppealAdapter;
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

/**
 * 我要申诉查询列表界面
 */
public class AppealSearchListActivity extends EasyBaseAct implements XListView.IXListViewListener{
	private ImageView mBack,mSearch;
	private XListView lv;	
	/**
	 * Public and static, so the list is shared with other classes; getData appends rows to it, and
	 * every fresh search replaces it with an empty list first.
	 */
	public static List<Map<String,Object>> data;
	private AppealAdapter aa;
	private long lastUpdateTime;
	private static final String UPDATED_AT = "updated_at";
	/**
	 * Timeout in milliseconds for each Timer started by posthttp and posthttp1.
	 */
	private static final int TIME_LIMIT = 10000;
	/**
	 * Message code the timers post; the handler then closes the loading dialog and shows the
	 * network-check toast.
	 */
	private static final int TIME_OUT = 0;
	private Context mContext;
	public static final long ONE_MINUTE = 60 * 1000L;  
    public static final long ONE_HOUR = 60 * ONE_MINUTE;  
    public static final long ONE_DAY = 24 * ONE_HOUR;  
    /**
     * A month is counted as 30 days and a year as 12 such months (360 days); these are used only
     * to pick the unit for the last-update label.
     */
    public static final long ONE_MONTH = 30 * ONE_DAY;  
    public static final long ONE_YEAR = 12 * ONE_MONTH;
    /**
     * handler takes result and timeout messages from request callbacks and timers, while mHandler
     * only delays the refresh and load-more work by one second.
     */
    private Handler handler;
    private Handler mHandler;
    private final static int SUCCESS = 1;
	private final static int SUCCESS1 = 2;
	private final static int COMPLETE = 10;
	private JSONArray rpinfoList;
	private JSONArray receiptList;
	private JSONObject retrpinfo;
	/**
	 * startpage and overpage are the first and last row of the requested page, moved together in
	 * steps of 20: 1–20, then 21–40, then 41–60.
	 */
	private int startpage = 1;
	private int overpage = 20;
	/**
	 * Never changed, so the preference key for the update time stays the same on every call.
	 */
	private int mId = -1;
	private SharedPreferences preferences;
	/**
	 * The row tapped last; before lastView moves to a newly tapped row, the old row's background
	 * is reset to white.
	 */
	private View lastView;
	private HotlineApplication app;
	private String userID;
	private String relTitle;
	private String relTime;
	private String isNeedreply;
	private String returnCode;
	private String isSecret;
	private String isHidden;
	private String rpid;
	private String rpId;
	private String content;
	private String date;
	private String title;
	private Timer timer1;
	private Timer timer2;
	public static int position_;
	private String searchTitle;
	private String begin;
	private String end;
	private boolean isComplete = false;//是否办结
	private String addPot;//是否有回执
	/**
	 * Request code for the department screen, so that screen's return can trigger a reload of the
	 * list.
	 */
	private final static int READED = 9;
	/**
	 * Set to 1 when a load-more is posted and reset to 0 in onLoad or when the request fails.
	 */
	private int stopHttp;//加载更多请求标识，0：没有请求，1：已请求
	
	@Override
	public int bindLayout() {
		return R.layout.appeal_search_list;
	}

	@Override
	public void initView(View view){
		mContext = this;
		app = (HotlineApplication) getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					// The list arrived, so the pending timeout is cancelled and indicators stop
					// before the new rows are appended and shown.
					timer1.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					onLoad();
					try {
						data = getData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					aa.setData(data);
					aa.notifyDataSetChanged();
					refreshUpdatedAtValue();
					break;
				case SUCCESS1:
					// returnValue carries returnDesc from the detail reply; only a value equal to
					// the queryOk string counts as success, and any other value is shown as the
					// toast text.
					String returnNum = msg.getData().getString("returnValue");
					timer2.cancel();
					if (!getString(R.string.queryOk).equals(returnNum)) {
						MyLoading.getLoadingDialog(mContext).dismiss();
						Toast.makeText(AppealSearchListActivity.this, returnNum,
								Toast.LENGTH_SHORT).show();
					} else {
						timer1.cancel();
						// A record with no receipts opens the plain detail screen with the fields
						// saved on tap; a record with receipts opens the department screen
						// instead.
						if(receiptList == null || receiptList.length()<1){
							MyLoading.getLoadingDialog(mContext).dismiss();
							Intent intent = new Intent(AppealSearchListActivity.this,AppealSearchDetailActivity.class);
							intent.putExtra("content", content);
							intent.putExtra("date", date);
							intent.putExtra("title", title);
							intent.putExtra("rpid", rpId);
							intent.putExtra("from", "2");
							startActivity(intent);
						}else{
							Intent intent = new Intent(AppealSearchListActivity.this, AppealItemDepartmentActivity.class);	
							intent.putExtra("rpid", rpId);
							//如果有回执，结束后刷新界面，让未读视图显示为已读视图
							if("1".equals(addPot)){
								startActivityForResult(intent, READED);
							}else{
								startActivity(intent);								
							}
							MyLoading.getLoadingDialog(mContext).dismiss();
						}
					}
					break;

				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(AppealSearchListActivity.this,
							getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		MyLoading.getLoadingDialog(mContext).show();
		try {
			// A missing extra yields false, so only callers that pass isComplete=true get the
			// filtered search from the intent.
			isComplete = getIntent().getBooleanExtra("isComplete", false);
		} catch (Exception e) {
			isComplete=false;
		}
		if(isComplete){
			searchReq();
		}else{			
			posthttp();
		}
		// The list view and adapter are built after the first request is posted; rows reach them
		// only through the SUCCESS message.
		initView();
	}

	/* 获取申诉列表post */
	private void posthttp() {
		try {
			userID = app.getUserid();
			// One-shot timer: after TIME_LIMIT it posts TIME_OUT unless the SUCCESS handler has
			// cancelled it.
			timer1 = new Timer();
			timer1.schedule(new TimerTask() {
				@Override
				public void run() {
					// 发送消息
					sendTimeOutMsg();
				}

				private void sendTimeOutMsg() {
					// 发送消息，通知UI线程
					Message message = new Message();
					message.what = TIME_OUT;
					handler.sendMessage(message);
				}
			}, TIME_LIMIT);
			// Page bounds are sent as strings; null filters from a missing intent extra are left
			// out of the JSON, because JSONObject.put removes a key whose value is null.
			JSONObject params = new JSONObject();
			params.put("callMethod", "selectRpinfo");
			params.put("userid", userID);
			params.put("relTitle", searchTitle);
			params.put("begin", begin);
			params.put("end", end);
			params.put("startpage", startpage+"");
			params.put("overpage", overpage+"");			
			HttpPostNoFile post = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
				
				@Override
				public void onError(String result) {
					// The indicators stop and load-more is free again; a page that failed is asked
					// for again on the next load-more.
					lv.stopRefresh();
					lv.stopLoadMore();
					stopHttp = 0;
					// Example: after one load-more, a failure turns 21/40 back into 1/20; the
					// first page is never stepped below 1.
					if (startpage > 1) {
						startpage -= 20;
						overpage -= 20;
					}
				}
				
				@Override
				public void onSuccess(String result) {
					JSONObject json;
					try {
						json = new Decrypt(result).result();
						returnCode = json.getString("returnDesc");
						// An absent or null list becomes null, which getData treats as no rows and
						// which turns off load-more.
						if(json.isNull("rpinfolist")){
							rpinfoList = null;
						}else{
							rpinfoList = json.getJSONArray("rpinfolist");
						}
						Bundle bundle = new Bundle();
						bundle.putString("returnValue",returnCode);
						Message msg1 = handler.obtainMessage(SUCCESS);
						msg1.setData(bundle);
						handler.sendMessage(msg1); //向Handler发送消息
					} catch (JSONException e) {
						e.printStackTrace();
					}			
				}
			});
			
			try {
				post.Uploadpost(params, HttpUrl.url_rpinfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* 获取申诉列表详情post */
	private void posthttp1() {
		try {
			userID = app.getUserid();
			// The dialog is shown here rather than by the caller, so each tap shows it once; the
			// SUCCESS1 and TIME_OUT branches close it.
			MyLoading.getLoadingDialog(mContext).show();
			timer2 = new Timer();
			timer2.schedule(new TimerTask() {
				@Override
				public void run() {
					// 发送消息
					sendTimeOutMsg();
				}

				private void sendTimeOutMsg() {
					// 发送消息，通知UI线程
					Message message = new Message();
					message.what = TIME_OUT;
					handler.sendMessage(message);
				}
			}, TIME_LIMIT);
			JSONObject params = new JSONObject();
			params.put("callMethod", "getRpinfoDtl");
			params.put("userid", userID);
			params.put("rpid", rpId);
			HttpPostNoFile post = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
				
				@Override
				public void onSuccess(String result) {
					JSONObject json;
					try {
						json = new Decrypt(result).result();
						returnCode = json.getString("returnDesc");
						// receiptList decides in SUCCESS1 which screen opens, so a null or empty
						// list leads to the plain detail screen.
						retrpinfo = json.getJSONObject("retrpinfo");
						if(retrpinfo.isNull("receiptList")){
							receiptList = null;
						}else{
							receiptList = retrpinfo.getJSONArray("receiptList");
						}
						Bundle bundle = new Bundle();
						bundle.putString("returnValue",returnCode);
						Message msg1 = handler.obtainMessage(SUCCESS1);
						msg1.setData(bundle);
						handler.sendMessage(msg1); //向Handler发送消息
					} catch (JSONException e) {
						e.printStackTrace();
					}			
				}
				
				@Override
				public void onError(String result) {}
			});
			
			try {
				post.Uploadpost(params, HttpUrl.url_rpinfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/* invoke all of view*/
	private void initView() {
		lv = (XListView)this.findViewById(R.id.appeal_list);
		// The adapter is given this list, and each SUCCESS later passes the current data to it
		// through setData.
		data = new ArrayList<Map<String, Object>>();		
		aa = new AppealAdapter(this,data);

		lv.setAdapter(aa);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		mHandler = new Handler();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				position_ = position;
				// Taps are ignored until at least one row has loaded.
				if(data.isEmpty()){
					return;
				}
				// List positions are one ahead of data indexes: position 1 maps to data[0], and
				// position 0 is ignored.
				if (position - 1 > -1) {
					rpId = (String) data.get(position - 1).get("rpid");
					title = (String) data.get(position - 1).get("title");
					content = (String) data.get(position - 1).get("content");
					date = (String) data.get(position - 1).get("date");
					addPot = (String) data.get(position - 1).get("addPot");
					if(lastView == null){
						lastView = view;
					}else{
						lastView.setBackgroundResource(R.color.white);
						lastView = view;
					}
					aa.notifyDataSetChanged();
					// The row's fields are saved above before the detail request, because SUCCESS1
					// builds its intent from them.
					posthttp1();
				}
			}
		});
		
		mBack= (ImageView) this.findViewById(R.id.btn_appeal_search_list_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		mSearch = (ImageView) this.findViewById(R.id.btn_appeal_search);
		mSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//高级查询
				Intent intent = new Intent(AppealSearchListActivity.this,AppealSearchActivity.class);
				startActivityForResult(intent, 10);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the department screen reloads the first page so the record that was read
		// is redrawn.
		if(requestCode == READED && resultCode == RESULT_CANCELED){
			// Qualified because the parameter named data hides the static field here.
			AppealSearchListActivity.data = new ArrayList<Map<String, Object>>();
			startpage = 1;
			overpage = 20;
			posthttp();
		}
		
		// Request code 10 is the advanced search; its filters replace the current ones and the
		// list restarts at rows 1–20.
		if(requestCode == 10 && resultCode == RESULT_OK){
			searchTitle = data.getStringExtra("searchTitle");
			begin = data.getStringExtra("begin");
			end = data.getStringExtra("end");
			MyLoading.getLoadingDialog(mContext).show();
			startpage = 1;
			overpage = 20;
			AppealSearchListActivity.data = new ArrayList<Map<String, Object>>();
			posthttp();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private List<Map<String, Object>> getData() throws JSONException {
		if(rpinfoList!=null){
			int len = rpinfoList.length();
			// A page shorter than 20 rows is treated as the last one, so load-more is turned off;
			// a full page keeps it on.
			if(len < 20){
				lv.setPullLoadEnable(false);
			}else{
				lv.setPullLoadEnable(true);
			}
			
			for (int i = 0; i < len; i++) {
				
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject obj = rpinfoList.getJSONObject(i);
				//判断是否有回执
				if(obj.getJSONArray("receiptList").length()>0){
					map.put("addPot", "1");
				}else{
					map.put("addPot", "0");
				}
				relTitle = obj.getString("relTitle");
				relTime = obj.getString("startTime");
				// Keeps the first 10 characters of startTime; a shorter value makes substring
				// throw, and the whole page is then dropped by the caller's catch.
				relTime = relTime.substring(0, 10);
				isNeedreply = obj.getString("isNeedreply");
				isHidden = obj.getString("isHidden");
				isSecret = obj.getString("isSecret");
				rpid = obj.getString("rpid");
				// Read into a local so the content field, which holds the tapped row's text, is
				// not overwritten while building the list.
				String content = obj.getString("content");
				map.put("title", relTitle);
				map.put("date", relTime);
				map.put("content", content);
				map.put("rpid", rpid);
				map.put("isNeedreply", isNeedreply);
				map.put("isHidden", isHidden);
				map.put("isSecret", isSecret);
				// Rows are appended and never cleared here, so callers reset data before a
				// first-page load, and load-more pages add to earlier ones.
				data.add(map);
			}
		}else{
			//没有数据的时候，不显示加载更多
			lv.setPullLoadEnable(false);
		}
		return data;
	}
	/**
	 * 停下刷新与装载指示器
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		stopHttp = 0;
		// The update time is stored under the key UPDATED_AT + mId so that refreshUpdatedAtValue
		// can read it back.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis())
		.commit();
		refreshUpdatedAtValue();
	}
	
	/*
	 * 显示列表刷新时间
	 */
	private void refreshUpdatedAtValue() {
		// The default of -1 means no load has ever been stored and selects the not-updated label.
		lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long now = System.currentTimeMillis();
		long updateMillis = now - lastUpdateTime;
		String updatedAtValue;
		if(lastUpdateTime == -1){
			updatedAtValue = getResources().getString(R.string.not_updated_yet);
		}else if (updateMillis < 0) {
			updatedAtValue = getResources().getString(R.string.time_error);
		}else if (updateMillis < ONE_MINUTE) {
			updatedAtValue = getResources().getString(R.string.updated_just_now);
		}else if(updateMillis < ONE_HOUR){
			String minute = updateMillis/ONE_MINUTE+getString(R.string.minute);
			updatedAtValue = String.format(getResources().getString(R.string.updated_at), minute);
		}else if(updateMillis < ONE_DAY){
			String hour = updateMillis/ONE_HOUR+getString(R.string.hour);
			updatedAtValue = String.format(getResources().getString(R.string.updated_at), hour);
		}else if(updateMillis < ONE_MONTH){
			String days = updateMillis/ONE_DAY+getString(R.string.days);
			updatedAtValue = String.format(getResources().getString(R.string.updated_at), days);
		}else if(updateMillis < ONE_YEAR){
			String months = updateMillis/ONE_MONTH+getString(R.string.months);
			updatedAtValue = String.format(getResources().getString(R.string.updated_at), months);
		}else{
			String years = updateMillis/ONE_YEAR+getString(R.string.year);
			updatedAtValue = String.format(getResources().getString(R.string.updated_at), years);
		}
		lv.setRefreshTime(updatedAtValue);
	}

	@Override
	public void onRefresh() {
		// The header shows the time since the last load while this one runs.
		refreshUpdatedAtValue();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A pull-to-refresh clears the advanced-search filters as well, so it always
				// reloads the unfiltered first page.
				data = new ArrayList<Map<String,Object>>();
				searchTitle="";
				begin="";
				end="";
				startpage=1;
				overpage=20;
				posthttp();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// While one load-more is pending, further pulls are ignored, so the page bounds advance
		// only once per request.
		if(stopHttp==0){
			stopHttp=1;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Each load-more moves the window forward by one page of 20 rows, for example
					// from 1–20 to 21–40.
					startpage+=20;
					overpage+=20;
					posthttp();
				}
			}, 1000);
		}
	}
	
	/**
	 * 办结件查询
	 */
	private void searchReq(){
		try {
			// The filters come from the launching intent; a missing extra gives null, and the
			// catch only covers exceptions from reading the intent.
			searchTitle = getIntent().getStringExtra("searchTitle");
		} catch (Exception e) {
			e.printStackTrace();
			searchTitle="";
		}
		try {
			begin = getIntent().getStringExtra("begin");
			end = getIntent().getStringExtra("end");
		} catch (Exception e) {
			e.printStackTrace();
			begin="";
			end="";
		}
		startpage=1;
		overpage=20;
		// Fresh search: the row list is emptied and paging restarts at 1–20 before the request.
		data = new ArrayList<Map<String,Object>>();
		posthttp();
	}

}
