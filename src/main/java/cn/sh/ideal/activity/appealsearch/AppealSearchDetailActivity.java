/*
 * Shows the details of one appeal letter, identified by the "rpid" intent extra, and loads its
 * image attachments into a list. initView(View) first creates a UI-thread Handler, then initView()
 * reads the intent. When "from" is "1", it hides the detail layout and calls postHttp, which
 * fetches the title, content and date from the server and posts them as a SUCCESS message.
 * Otherwise it fills the views from intent extras and calls posthttpDetial, which uses the same
 * server call only to learn the attachment ids. Both paths start a Timer that posts TIME_OUT, then
 * call getAnnexStream, which collects one byte array per attachment and posts GETSTREAM once all
 * have arrived.
 */
package cn.sh.ideal.activity.appealsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.adapter.ImageAdapter;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.Lg;
import cn.sh.ideal.view.MyLoading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppealSearchDetailActivity extends EasyBaseAct {

    private RecyclerView rvStream;
    private ImageAdapter imageAdapter;

    private ImageView mBack;
    private TextView mtvTitle;
    private TextView mtvContent;
    private TextView mtvDepartment;
    private TextView mtvDate;

    private LinearLayout mllAppealSearchDetail;

    private String title;
    private String content;

    private String department = "";
    private String date;
    private Timer timer;
    /**
     * SUCCESS, TIME_OUT and GETSTREAM are the Message.what codes handled below; TIME_LIMIT is in
     * milliseconds, so 10000 gives the request ten seconds before TIME_OUT is posted.
     */
    private static final int SUCCESS = 1;
    private static final int TIME_OUT = 0;
    private static final int TIME_LIMIT = 10000;
    private static final int GETSTREAM = 100003;

    private HotlineApplication app;
    private Context mContext;

    private Intent intent;

    private String rpId;// 信件ID
    private String returnCode;// 返回码
    /**
     * Holds the JSON array text of attachment ids, and stays null until a reply contains
     * "annexIds"; getAnnexStream parses it back into a JSONArray.
     */
    private String annexIds;

    /**
     * Set only by posthttpDetial; postHttp reads its reply into a local variable of the same name
     * instead.
     */
    private JSONObject retrpinfo;

    /**
     * Raw attachment bytes in the order the responses arrive, not in id order; its size is
     * compared with the id count to detect when every attachment is in.
     */
    List<byte[]> imageUrls = new ArrayList<byte[]>();

    private Handler handler;

    @Override
    public void initView(View v) {
        mContext = this;
        app = (HotlineApplication) this.getApplication();
        // A Handler built without a Looper binds to the creating thread, the UI thread here, so
        // view updates in handleMessage run there even though the network and Timer callbacks post
        // from other threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    /* 查询成功 */
                    case SUCCESS:
                        Bundle bundle = msg.getData();
                        String returnCode = bundle.getString("returnValue");
                        String title = bundle.getString("title");
                        String content = bundle.getString("content");
                        String date = bundle.getString("date");
                        // Cancels the pending timeout so TIME_OUT is not posted after a result;
                        // only postHttp's reply produces this case.
                        timer.cancel();
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        // The views are filled only when the returned description equals the
                        // queryOk string; otherwise the detail layout stays GONE as initView left
                        // it.
                        if (getString(R.string.queryOk).equals(returnCode)) {
                            mllAppealSearchDetail.setVisibility(View.VISIBLE);
                            mtvTitle.setText(title);
                            mtvContent.setText(content);
                            mtvDate.setText(date);
                        }
                        break;
                    case TIME_OUT:
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        break;
                    case GETSTREAM:
                        // The adapter receives the whole collected list once, after the last
                        // attachment arrives.
                        imageAdapter.setData(imageUrls);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The handler must exist before initView() starts any request or timer that posts to it.
        initView();
    }

    // 重新获得信件详情及附件
    private void posthttpDetial() {
        try {
            // 初始化定时器
            timer = new Timer();
            // Fires once after TIME_LIMIT; this path never sends SUCCESS, so nothing here cancels
            // the timer and TIME_OUT only dismisses the loading dialog.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 超时 定时器开始运行 则发送超时消息
                    sendTimeOutMsg();
                }

                private void sendTimeOutMsg() {
                    Message msg = new Message();
                    msg.what = TIME_OUT;
                    handler.sendMessage(msg);
                }

            }, TIME_LIMIT);
            // Same getRpinfoDtl request as postHttp, but from this reply only the attachment ids
            // are used, since the text came from the intent.
            JSONObject jsonparam = new JSONObject();
            jsonparam.put("callMethod", "getRpinfoDtl");
            jsonparam.put("userid", app.getUserid());
            jsonparam.put("rpid", rpId);

            HttpPostNoFile postNet = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
                @Override
                public void onSuccess(String json) {
                    try {
                        Decrypt decrpi = new Decrypt(json);
                        JSONObject jsonObject = decrpi.result();
                        returnCode = jsonObject.getString("returnDesc");
                        retrpinfo = jsonObject.getJSONObject("retrpinfo");
                        // When the reply has no "annexIds", annexIds keeps its previous value,
                        // null on first load, so getAnnexStream returns without requesting
                        // anything.
                        if(retrpinfo.has("annexIds")){
                            annexIds = retrpinfo.getJSONArray("annexIds").toString();
                        }
                        getAnnexStream();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
            // 发送报文
            try {
                postNet.Uploadpost(jsonparam, HttpUrl.url_rpinfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 联网
     */
    private void postHttp() {
        try {
            // The dialog stays up until either SUCCESS or TIME_OUT dismisses it.
            MyLoading.getLoadingDialog(mContext).show();
            // 初始化定时器
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 超时 定时器开始运行 则发送超时消息
                    sendTimeOutMsg();
                }

                private void sendTimeOutMsg() {
                    Message msg = new Message();
                    msg.what = TIME_OUT;
                    handler.sendMessage(msg);
                }

            }, TIME_LIMIT);
            HttpPostNoFile postNet;
            String userid = app.getUserid();
            JSONObject jsonparam = new JSONObject();
            jsonparam.put("callMethod", "getRpinfoDtl");
            jsonparam.put("rpid", rpId);
            jsonparam.put("userid", userid);
            postNet = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
                @Override
                public void onSuccess(String json) {
                    try {
                        Decrypt decrpi = new Decrypt(json);
                        JSONObject jsonObject = decrpi.result();
                        returnCode = jsonObject.getString("returnDesc");
                        JSONObject retrpinfo = jsonObject
                                .getJSONObject("retrpinfo");
                        title = retrpinfo.getString("relTitle");
                        content = retrpinfo.getString("content");
                        // date
                        date = retrpinfo.getString("startTime");
                        // Keeps only the first 10 characters of startTime, the date part of a
                        // date-and-time value; a shorter value makes substring throw
                        // StringIndexOutOfBoundsException, which the JSONException catch does not
                        // handle.
                        date = date.substring(0, 10);

                        // Values travel in a Bundle because the TextViews must be set on the
                        // handler's thread, not in this network callback.
                        Bundle bundle = new Bundle();
                        bundle.putString("returnValue", returnCode);
                        bundle.putString("content", content);
                        bundle.putString("date", date);
                        bundle.putString("title", title);
                        // SUCCESS is posted before the attachment requests start, so the text
                        // shows without waiting for images.
                        Message msg = handler.obtainMessage(SUCCESS);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        if(retrpinfo.has("annexIds")){
                            annexIds = retrpinfo.getJSONArray("annexIds").toString();
                        }
                        getAnnexStream();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
            try {
                postNet.Uploadpost(jsonparam, HttpUrl.url_rpinfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getAnnexStream() {
        // 没有附件时不请求附件流
        if (annexIds == null) {
            return;
        }
        try {
            // Declared final so each response callback can compare its length against imageUrls.
            final JSONArray jsonArr = new JSONArray(annexIds);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = new JSONObject();
                // Each id goes out as its own request with body {"id": id}, so N ids start N
                // concurrent requests.
                jsonObj.put("id", jsonArr.get(i));
                // 发送报文
                HttpPostNoFile postNet = new HttpPostNoFile(new HttpPostNoFile.PostByteListener() {
                    @Override
                    public void onSuccess(byte[] json) {
                        try {
                            imageUrls.add(json);
                            // With 3 ids, GETSTREAM is posted when the third byte array is added;
                            // onError does nothing, so if any request fails the count is never
                            // reached and the adapter gets no data.
                            if (jsonArr.length() == imageUrls.size()) {
                                Message msg = handler.obtainMessage(GETSTREAM);
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
                try {
                    postNet.UploadpostByte(jsonObj, HttpUrl.url_annexStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mllAppealSearchDetail = (LinearLayout) findViewById(R.id.ll_appeal_search_detail);
        // Starts as "" so that an exception from the intent lookup still leaves a value to compare
        // below.
        String from = "";
        try {
            intent = getIntent();
            from = intent.getStringExtra("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "1" selects the server fetch with the layout hidden until SUCCESS; any other value
        // requires "content" and "date" extras, with date at least 10 characters, because both are
        // trimmed or cut without null checks.
        if (from.equals("1")) {
            rpId = intent.getStringExtra("rpid");
            mllAppealSearchDetail.setVisibility(View.GONE);
            // The request starts before the TextViews and adapter below are looked up; handler
            // messages can only run on this thread after initView returns, so those fields are
            // assigned by then.
            postHttp();

        } else {
            rpId = intent.getStringExtra("rpid");
            content = intent.getStringExtra("content");
            content = content.trim();// 去掉空格回车换行符
            date = intent.getStringExtra("date");
            date = date.substring(0, 10);
            Lg.d("error", "data=" + date);
            title = intent.getStringExtra("title");
            posthttpDetial();
        }
        // Adds three tabs as a paragraph indent; on the "1" path content is still null here, so
        // the view briefly holds the tabs plus "null" while hidden, and SUCCESS later sets the
        // plain text without the indent.
        content = "\t\t\t" + content;
        mtvTitle = (TextView) findViewById(R.id.appeal_search_detail_title);
        mtvTitle.setText(title);

        mtvContent = (TextView) findViewById(R.id.appeal_search_detail_content);
        mtvContent.setText(content);

        mtvDepartment = (TextView) findViewById(R.id.appeal_search_detail_department);
        // department keeps its initial value, since no shown code assigns it.
        mtvDepartment.setText(department);

        mtvDate = (TextView) findViewById(R.id.appeal_search_detail_date);
        mtvDate.setText(date);

        mBack = (ImageView) findViewById(R.id.btn_appeal_search_detail_back);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvStream = (RecyclerView) findViewById(R.id.rv_stream);
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvStream.setLayoutManager(mLayoutManager);
        //创建并设置Adapter
        imageAdapter = new ImageAdapter();
        rvStream.setAdapter(imageAdapter);
    }

    @Override
    public int bindLayout() {
        return R.layout.appeal_search_detail;
    }
}
