/*
 * Displays one idea passed in the starting Intent as a serializable IdealModel. initView looks up
 * the three text views and copies the title, content and date part of the creation time into them.
 * If the model is missing, a toast is shown and nothing is filled in. The Handler can also show a
 * network-error toast on TIME_OUT, or on SUCCESS fill the same views from a JSONObject.
 */
package cn.sh.ideal.activity.ideal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.BaseAct;
import cn.sh.ideal.view.MyLoading;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdealDetailActivity extends BaseAct {
    private static final int SUCCESS = 0;
    private static final int TIME_OUT = 1;
    private static final int TIME_LIMIT = 20000;
    private Handler handler;
    private TextView titleText;
    private TextView timeText;
    private TextView contentText;
    private Timer timer;
    private IdealModel idealModel;
    private String adviceId;
    private JSONObject object;
    private Context mContext;

    @Override
    public Object getTitles() {
        try {
            return getIntent().getStringExtra("title");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_ideal_detail;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mContext = this;
        // The model extra supplies everything shown; adviceId is read and stored but not used by
        // the shown code.
        adviceId = getIntent().getStringExtra("adviceId");
        idealModel = (IdealModel) getIntent().getSerializableExtra("ideal");
        // Returning early leaves handler and the text views unset, so nothing below runs for a
        // missing model.
        if (null==idealModel) {
            Toast.makeText(this,"数据为空",Toast.LENGTH_SHORT).show();
            return;
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SUCCESS:
                        timer.cancel();
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        getData();
                        break;
                    case TIME_OUT:
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        Toast.makeText(IdealDetailActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Views must be found before loadData writes into them.
        initView();
        loadData();
    }

    /**
     * Reads relTitle, content and createTime from object; any missing key throws JSONException,
     * which is printed, and views set before the failing key remain unchanged. The "" + prefix
     * turns a null into the text "null".
     */
    private void getData() {
        try {
            String relTitle = object.getString("relTitle");
            String content = object.getString("content");
            String createTime = object.getString("createTime");

            titleText.setText(""+relTitle);
            contentText.setText(""+content);
            timeText.setText(""+createTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void  loadData(){
        titleText.setText(idealModel.getRelTitle());
        contentText.setText(idealModel.getContent());
        String ct = idealModel.getCreateTime();
        String[] ctimes;
        String time = "";
        // Keeps only the text before the first space of the creation time, so "A B" shows "A". A
        // null time shows an empty string.
        if (ct != null && (ctimes = ct.split(" ")) != null && ctimes.length > 0) {
            time = ctimes[0];
        }
        timeText.setText(""+time);
    }
    private void initView() {
        titleText = (TextView) findViewById(R.id.text_ideal_title);
        timeText = (TextView) findViewById(R.id.ideal_time);
        contentText = (TextView) findViewById(R.id.ideal_content);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void getData(boolean b) {
    }
}
