/*
 * Shows a paged, pull-to-refresh list of notices and opens a tapped one in NewsDetailActivity.
 * postHttp posts the channel and current page to the CMS endpoint. A good reply stores commentList
 * and messages handler, which stops the spinners, records the load time, appends the page's items
 * to data through getData and pushes data to the adapter. onRefresh resets data and sets page to 1
 * before fetching, while onLoadMore raises page, so pages build up in one list. The "updated at"
 * label is worked out from a time saved in default SharedPreferences.
 */
package cn.sh.ideal.activity.news;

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
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoRsa;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends EasyBaseAct implements XListView.IXListViewListener {
    private final static String UPDATED_AT = "updated_at";
    public static final long ONE_HOUR = 60 * 60 * 1000L;
    public static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    /**
     * The L on 30 makes the product long. As int arithmetic, 30*24*60*60*1000 is 2,592,000,000,
     * which is above the int maximum of 2,147,483,647.
     */
    public static final long ONE_MONTH = 30L * 24 * 60 * 60 * 1000;
    /**
     * ONE_YEAR is twelve 30-day months, 31,104,000,000 ms, or 360 days.
     */
    public static final long ONE_YEAR = 12L * 30 * 24 * 60 * 60 * 1000;
    public static final long ONE_MINUTE = 1 * 60 * 1000L;
    /**
     * handler takes the parsed network reply; mHandler only delays pull actions by one second.
     */
    private Handler handler;
	private Handler mHandler;

    private ImageView mBack;
    private SharedPreferences preferences;
    private String returnCode;
    private XListView listView;
    /**
     * mId is never changed here, so the stored time key is always "updated_at-1".
     */
    private int mId = -1;
    private CaseAdapter caseAdapter;
    private List<Map<String, Object>> data;
    /**
     * The 1-based page number sent as pageNo; it rises on load-more and is reset to 1 on refresh.
     */
    private int page = 1;
    private JSONArray commentList;
    private String relTitle, relTime, relInfo, relUrl,relRecommend;
    private long lastUpdateTime;
    @Override
    public void initView(View view) {
        preferences = PreferenceManager.getDefaultSharedPreferences(NewsListActivity.this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // onLoad runs first, so the spinners stop and the saved time becomes now before
                // the new rows are added.
                onLoad();
                try {
                    // getData appends to the current data list. After onRefresh it fills the fresh
                    // list, and after onLoadMore it adds to the existing rows. A JSONException
                    // partway through keeps the rows added so far.
                    data = getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                caseAdapter.setData(data);
                caseAdapter.notifyDataSetChanged();
                refreshUpdatedAtValue();
            }
        };
        // initView must have built listView, caseAdapter and data before a reply is handled, since
        // handleMessage and onError use them.
        postHttp();
        initView();
    }

    private void postHttp() {
        try {
            JSONObject msg = new JSONObject();
            // The channel id is fixed, and pageNo goes as a string; for example, page 3 is sent as
            // "3".
            msg.put("channelId", "107");
            msg.put("pageNo", page + "");
            HttpPostNoRsa mPost = new HttpPostNoRsa(new HttpPostNoRsa.PostNoRsaListener() {

                @Override
                public void onSuccess(String data) {
                        // Nothing is sent to the handler on a JSON error, so the spinners keep
                        // running in that case.
                        Message msg = new Message();
                        try {
                            JSONObject res = new JSONObject(data);
                            commentList = res.getJSONArray("commentList");
                            returnCode = res.getString("errorcode");
                            Bundle b = new Bundle();
                            b.putString("returnValue", returnCode);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                }

                @Override
                public void onError(String data) {
                    // The spinners stop, a failed next page is asked for again on the next pull,
                    // and the user is told to check the network.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // The guard keeps page at 1 or above when a refresh of page 1 fails.
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(NewsListActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
                }
            });
            try {
                mPost.Uploadpost(msg,HttpUrl.url_cms);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void refreshUpdatedAtValue() {
        // -1 is the default when nothing was saved, and the first branch shows it as not updated
        // yet.
        lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
        // Example: for a load saved 150,000 ms ago, the gap is past ONE_MINUTE and under ONE_HOUR,
        // so 150000 / 60000 = 2 and the label shows 2 plus the minute word in the updated_at
        // format. A negative gap means the clock is behind the saved time.
        long time = System.currentTimeMillis() - lastUpdateTime;
        String updateTime = "";
        if (lastUpdateTime == -1) {
            updateTime = getResources().getString(R.string.not_updated_yet);
        } else if (time < 0) {
            updateTime = getResources().getString(R.string.time_error);
        } else if (time < ONE_MINUTE) {
            updateTime = getResources().getString(R.string.updated_just_now);
        } else if (time < ONE_HOUR) {
            updateTime = String.format(getResources().getString(R.string.updated_at), time / ONE_MINUTE + getString(R.string.minute));
        } else if (time < ONE_DAY) {
            updateTime = String.format(getResources().getString(R.string.updated_at), time / ONE_HOUR + getString(R.string.hour));
        } else if (time < ONE_MONTH) {
            updateTime = String.format(getResources().getString(R.string.updated_at), time / ONE_DAY + getString(R.string.days));
        } else if (time < ONE_YEAR) {
            updateTime = String.format(getResources().getString(R.string.updated_at), time / ONE_MONTH + getString(R.string.months));
        } else {
            updateTime = String.format(getResources().getString(R.string.updated_at), time / ONE_YEAR + getString(R.string.year));
        }
        listView.setRefreshTime(updateTime);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.btn_news_list_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	NewsListActivity.this.finish();
            }
        });
        listView = (XListView) findViewById(R.id.news_list);
        // The adapter gets this list first. onRefresh later swaps data for a new list, which
        // reaches the adapter only through setData in the handler.
        data = new ArrayList<Map<String, Object>>();
        caseAdapter = new CaseAdapter(this, data);
        listView.setAdapter(caseAdapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (data.isEmpty())
                    return;
                // Positions are offset by one: position 0 opens nothing, and position 1 opens data
                // index 0.
                if (position - 1 > -1) {
                    String url = (String) data.get(position - 1).get("url");
                    Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
    }

    private List<Map<String, Object>> getData() throws JSONException {
        if (commentList != null) {
            int l = commentList.length();

            // A page with fewer than 20 items is taken as the last one and turns load-more off; 20
            // or more keep it on.
            if (l < 20) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            for (int i = 0; i < l; i++) {
                Map<String, Object> newsItem = new HashMap<String, Object>();
                // Each entry must hold a detail object with title, date, shortTitle, Recommend and
                // url. Otherwise getString throws JSONException, and the remaining entries are
                // skipped.
                JSONObject detail = commentList.getJSONObject(i).getJSONObject("detail");

                relTitle = detail.getString("title");
                relTime = detail.getString("date");
                // Keeps the first 10 characters of the date. A shorter date throws
                // StringIndexOutOfBoundsException, which is not caught here.
                relTime = relTime.substring(0, 10);
                relInfo = detail.getString("shortTitle");
                relRecommend =detail.getString("Recommend");
                // The literal text "null", which org.json's getString returns for a JSON null, is
                // replaced with the none string.
                if (relInfo.equals("null")) {
                    relInfo = getString(R.string.none);
                }
                relUrl = detail.getString("url");
                newsItem.put("title", relTitle);
                newsItem.put("info", relInfo);
                newsItem.put("time", relTime);
                newsItem.put("url", relUrl);
                newsItem.put("img", R.drawable.icon_gonggao);
                newsItem.put("recommend", relRecommend);
                data.add(newsItem);
            }
        } else {
            listView.setPullLoadEnable(false);
        }
        return data;
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // commit writes the time synchronously, so refreshUpdatedAtValue reads it back at once and
        // shows the just-now label.
        preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
        refreshUpdatedAtValue();
    }

    @Override
    public void onRefresh() {
        // The header shows the time since the last load while this one runs.
        refreshUpdatedAtValue();
        // The one-second delay runs before the request. data is swapped only then, so the old rows
        // stay on screen until the reply is handled.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                data = new ArrayList<Map<String, Object>>();
                page = 1;
                postHttp();
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page goes up before the request and goes back down if the request fails.
                page++;
                postHttp();
            }
        }, 1000);
    }

    @Override
    public int bindLayout() {
        return R.layout.news_list;
    }
}
