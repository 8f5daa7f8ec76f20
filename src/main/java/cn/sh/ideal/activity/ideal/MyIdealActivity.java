/*
 * Lists the user's submitted ideas in a pull-to-refresh XListView, 20 per page. initView shows a
 * loading dialog, starts a 20-second timeout timer and posts getCityMgrAdvices for the current
 * page. The network callback stores the decrypted cmaList and sends SUCCESS to the handler. The
 * handler stops the timer, appends the rows to data, redraws the adapter and updates the "last
 * updated" text. Refresh resets page to 1 and clears data, while load-more increments page and
 * appends. Tapping a row opens IdealDetailActivity with that row's model.
 */
package cn.sh.ideal.activity.ideal;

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
import cn.sh.ideal.application.HotlineApplication;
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

public class MyIdealActivity extends EasyBaseAct implements XListView.IXListViewListener {
    private static final int SUCCESS = 0;
    private static final int TIME_OUT = 1;
    /**
     * Timeout in milliseconds: 20000 ms, or 20 seconds, before TIME_OUT is sent unless SUCCESS
     * cancels the timer first.
     */
    private static final int TIME_LIMIT = 20000;
    private IdealAdapter ca;
    private Handler mHandler;
    private XListView lv;
    /**
     * Page index sent as pageIndex; onRefresh sets it to 1 and onLoadMore adds 1.
     */
    private int page = 1;
    private Handler handler;
    private List<IdealModel> data = new ArrayList<IdealModel>();
    private JSONArray commentList;
    private HotlineApplication app;
    private String userId;
    private SharedPreferences preferences;
    private static final String UPDATED_AT= "updated_at";
    /**
     * Suffix for the preference key, so the last-update time is stored under "updated_at-1".
     */
    private int mId = -1;
    private long lastUpdateTime;
    private Timer timer;
    private Context mContext;
    private ImageView mBack;

    @Override
    public int bindLayout() {
        return R.layout.activity_my_ideal;
    }

    @Override
    public void initView(View view) {
        mContext = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        app = (HotlineApplication) getApplication();
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message, success or timeout, ends the refresh and load-more spinners and
                // stamps the current time as the last update.
                onLoad();
                switch (msg.what) {
                    case SUCCESS:
                        timer.cancel();
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        try {
                            getData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // getData appends to the same list the adapter holds, so data keeps
                        // earlier pages until onRefresh clears it.
                        ca.setData(data);
                        ca.notifyDataSetChanged();
                        refreshUpdatedAtValue();
                        break;
                    case TIME_OUT:
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        Toast.makeText(MyIdealActivity.this,getString(R.string.check_net),Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        MyLoading.getLoadingDialog(mContext).show();
        timer = new Timer();
        // Fires once after TIME_LIMIT and posts TIME_OUT through the handler; the timer thread
        // cannot touch views itself.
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
        initView();
        postHttp();
    }
    /**
     * Turns the stored last-update time into text for the list header. The time bands are minutes,
     * hours, days, 30-day months and 360-day years. For example, 90 minutes elapsed is 5,400,000
     * ms, which is at least ONE_HOUR but under ONE_DAY, so it shows 1 hour.
     */
    protected void refreshUpdatedAtValue() {
        lastUpdateTime = preferences.getLong(UPDATED_AT+mId, -1);
        long timeSinceUpdate;
        long currentTime = System.currentTimeMillis();
        timeSinceUpdate = currentTime - lastUpdateTime;
        String date;
        // -1 is the default when no time is stored. A negative difference means the clock is
        // earlier than the stored time, so the time_error text is shown.
        if (lastUpdateTime == -1) {
            date = getResources().getString(R.string.not_updated_yet);
        } else if (timeSinceUpdate < 0) {
            date = getResources().getString(R.string.time_error);
        } else if (timeSinceUpdate < ONE_MINUTE) {
            date = getResources().getString(R.string.updated_just_now);
        } else if (timeSinceUpdate < ONE_HOUR) {
            long amount = timeSinceUpdate / ONE_MINUTE;
            date = String.format(getResources().getString(R.string.updated_at), amount + getString(R.string.minute));
        } else if (timeSinceUpdate < ONE_DAY) {
            long amount = timeSinceUpdate / ONE_HOUR;
            date = String.format(getResources().getString(R.string.updated_at), amount + getString(R.string.hour));
        } else if (timeSinceUpdate < ONE_MONTH) {
            long amount = timeSinceUpdate / ONE_DAY;
            date = String.format(getResources().getString(R.string.updated_at), amount + getString(R.string.days));
        } else if (timeSinceUpdate < ONE_YEAR) {
            long amount = timeSinceUpdate / ONE_MONTH;
            date = String.format(getResources().getString(R.string.updated_at), amount + getString(R.string.months));
        } else {
            long amount = timeSinceUpdate / ONE_YEAR;
            date = String.format(getResources().getString(R.string.updated_at), amount + getString(R.string.year));
        }
        lv.setRefreshTime(date);
    }

    private void postHttp(){
        try {
            userId = app.getUserid();
            // A null or empty user id stops the request after a toast. The loading dialog and
            // timer started in initView then end only through TIME_OUT.
            if (null==userId||userId.equals("")) {
                Toast.makeText(this,"userId不能为空",Toast.LENGTH_SHORT).show();
                return;
            }
            // The request body nests the call inside "cma": {"cma": {callMethod, pageIndex,
            // userid}}.
            JSONObject p = new JSONObject();
            JSONObject j = new JSONObject();
            j.put("callMethod", "getCityMgrAdvices");
            j.put("pageIndex", page);
            j.put("userid", userId);
            p.put("cma", j);
            HttpPostNoFile h1 = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
                @Override
                public void onSuccess(String result) {
                    Message msg = new Message();
                    try {
                        Decrypt d = new Decrypt(result);
                        JSONObject json = d.result();
                        // A reply without cmaList clears commentList, so getData() adds nothing
                        // and turns load-more off.
                        if (json.has("cmaList")){
                            commentList = json.getJSONArray("cmaList");
                        } else {
                            commentList = null;
                        }
                        // A reply without returnCode throws here, so no SUCCESS is sent and only
                        // the timer can end the loading state.
                        String rtncode = json.getString("returnCode");
                        Bundle data = new Bundle();
                        data.putString("returnValue",rtncode);
                        msg.setData(data);
                        msg.what = SUCCESS;
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(String errorcode) {
                }
            });
            try {
                h1.Uploadpost(p, HttpUrl.url_post_column);
            } catch (IOException e) {e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        lv = (XListView) findViewById(R.id.listview);
        ca = new IdealAdapter(this, data);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detail = new Intent(MyIdealActivity.this,IdealDetailActivity.class);
                detail.putExtra("title","金点子");
                // Positions from the list are one higher than indices into data: position 1 opens
                // data[0].
                detail.putExtra("ideal", data.get(position-1));
                startActivity(detail);
            }
        });
    }

    private List<IdealModel> getData() throws JSONException {
        if (commentList != null) {
            int count = commentList.length();
            // A page of fewer than 20 rows is taken as the last one, so load-more is turned off.
            // For example, 13 rows disables it and 20 keeps it on.
            if (count < 20){//每次20条
                lv.setPullLoadEnable(false);
            } else {
                lv.setPullLoadEnable(true);
            }
            for (int i = 0; i < count; i++) {
                JSONObject commentEntity = commentList.getJSONObject(i);
                String ct = commentEntity.getString("createTime");
                String[] ctimes;
                String time = "";
                if (ct != null && (ctimes = ct.split(" ")) != null && ctimes.length > 0) {
                    time = ctimes[0];
                }
                // Each row becomes an IdealModel with only the date part of createTime, the text
                // before the first space. A missing key throws, which ends the loop and keeps the
                // rows added so far.
                IdealModel m = new IdealModel(commentEntity.getString("adviceId"),commentEntity.getString("channelId"),commentEntity.getString("content"),time,commentEntity.getString("relTitle"),null);
                data.add(m);
            }
        } else {
            lv.setPullLoadEnable(false);
        }
        return data;
    }

    private void makeData(){
        for(int i=0;i<10;i++){
            IdealModel ca = new IdealModel("adasd", "asdasdasd", "asdadasdasdsad", "asdasdsa", "asd",null);
            data.add(ca);
        }
        ca.setData(data);
        ca.notifyDataSetChanged();
    }
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        // The time is written before the header is refreshed, so right after a load it shows
        // updated_just_now.
        preferences.edit().putLong(UPDATED_AT+mId, System.currentTimeMillis()).commit();
        refreshUpdatedAtValue();
    }

    @Override
    public void onRefresh() {
        // The header shows the time since the last load while this one runs.
        refreshUpdatedAtValue();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refresh starts over from page 1 and drops the old rows before the request, so
                // the reply replaces the list.
                page = 1;
                data.clear();
                postHttp();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more asks for the next page; its rows are appended to the existing data.
                page+=1;
                postHttp();
            }
        }, 1000);
    }

    // time constants
    public static final long ONE_MINUTE = 1000 * 60;
    public static final long ONE_HOUR = 3600000;
    public static final long ONE_DAY = 86400000;
    /**
     * A month is taken as 30 days (2,592,000,000 ms), and a year as 12 such months, or 360 days
     * (31,104,000,000 ms).
     */
    public static final long ONE_MONTH = 2592000000L;
    public static final long ONE_YEAR = 31104000000L;
}
