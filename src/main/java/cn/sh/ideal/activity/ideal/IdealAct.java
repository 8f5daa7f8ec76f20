/*
 * Collects a golden-idea or complaint form, checks it and posts it to one of two service
 * endpoints, chosen by the "is_ideal" intent extra. initView reads that flag, builds the area
 * rows, creates the handler and prefills the form from values held on HotlineApplication. The
 * click listeners keep four two-way choices (secret, sex, hidden, reply) in int fields, each in
 * step with its pair of radio images. submitHttp re-reads the form, checks the fields in a fixed
 * order and either opens the login screen or calls postHttp. postHttp starts a 40-second timer and
 * a request, and both report back to the UI only as handler messages.
 */
package cn.sh.ideal.activity.ideal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.loginregister.LoginActivity;
import cn.sh.ideal.activity.model.SelectListItemActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.BaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.BindView;
import cn.sh.ideal.util.ScreenUtils;
import cn.sh.ideal.util.StaticMethod;
import cn.sh.ideal.view.MyLoading;

import com.baidu.location.LocationClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黄金热线或者诉求提交的页面
 */
public class IdealAct extends BaseAct {
    /**
     * Radio images for each two-way choice; the row listeners in setListener show
     * select_circle_able on the chosen image of a pair and select_circle_disable on the other.
     */
    @BindView(R.id.ideal_submit_reply)
    ImageView mIVReply;
    @BindView(R.id.ideal_submit_known)
    ImageView mIvKnown;
    @BindView(R.id.ideal_submit_event_address)
    EditText mEtAddress;
    @BindView(R.id.ideal_submit_event_region)
    TextView mTvRegion;
    @BindView(R.id.ideal_submit_man)
    LinearLayout mLLSubmitMan;
    @BindView(R.id.ideal_submit_woman)
    LinearLayout mLLSubmitWoman;

    @BindView(R.id.submit_reply)
    LinearLayout mLLReply;
    @BindView(R.id.submit_noreply)
    LinearLayout mLLNoreply;
    @BindView(R.id.ideal_known)
    LinearLayout mLLKnown;
    @BindView(R.id.ideal_unknown)
    LinearLayout mLLUnknown;
    @BindView(R.id.ideal_public)
    LinearLayout mLLPublic;
    @BindView(R.id.ideal_nopublic)
    LinearLayout mLLNoPublic;

    @BindView(R.id.ideal_submit_noreply)
    ImageView mIvNoreply;
    @BindView(R.id.ideal_submit_unknown)
    ImageView mIvUnknown;
    @BindView(R.id.ideal_submit_gender_man)
    ImageView mIvGenderMan;
    @BindView(R.id.ideal_submit_gender_woman)
    ImageView mIvGenderWoman;
    @BindView(R.id.ideal_submit_public)
    ImageView mIvPublic;
    @BindView(R.id.ideal_submit_nopublic)
    ImageView mIvNoPublic;

    /**
     * Title and content inputs, prefilled from the application draft in initData and read again on
     * every submit.
     */
    @BindView(R.id.title_et)
    EditText title_et;
    @BindView(R.id.content_et)
    EditText content_et;
    /**
     * Rows of "name" and "id" built in initArea by pairing the areas and code arrays index by
     * index.
     */
    private ArrayList<Map<String, Object>> list;

    @BindView(R.id.tv_input_count)
    TextView mTvInputContent;
    public LocationClient mLocationClient;
    /**
     * Holds the draft texts, region id, user id and contact details; initData reads them, and a
     * successful submit clears only the draft title, content and address.
     */
    private HotlineApplication mApp;
    /**
     * 地址
     */
    private String eventaddress;
    /**
     * 事件描写
     */
    private String appealcontent;
    /**
     * 事件题目
     */
    private String appealtitle;
    /**
     * Region name that initData looks up from eventAreaId through map.
     */
    private String eventArea;
    /**
     * Starts as ""; initData replaces it with mApp.getRegion() and takes "" to mean no region was
     * saved.
     */
    private String eventAreaId = "";

    /**
     * 真实姓名
     */
    private String realname;
    /**
     * 性别
     */
    private String gender;
    /**
     * 性别
     */
    private int sex;
    /**
     * 电话
     */
    private String phone;
    /**
     * Passed to setResult when a submit succeeds.
     */
    private Intent intent;
    /**
     * 回复意愿
     */
    private int reply;
    /**
     * 告知意愿
     */
    private int hidden;
    /**
     * 保密
     */
    private int secret = 0;
    /**
     * Area names, paired by index with areasId from the code array.
     */
    private String[] areas;
    /**
     * 所选区域的id
     */
    private String areaId;
    /**
     * Region text, set from the picker result and re-read from mTvRegion before each submit; if it
     * is empty, the submit stops.
     */
    private String area;
    private String address;
    /**
     * Read from mApp on each submit; null, the text "null" or "" each count as logged out.
     */
    private String userId;
    /**
     * 接口返回消息
     */
    private Handler handler;
    private Context mContext;
    /**
     * Request code for the login screen that opens when no user id is held; onActivityResult
     * retries the submit when that screen returns.
     */
    private static final int RESET_LOGIN = 8;
    /**
     * 接口回调消息
     */
    private static final int SUCCESS = 1;
    /**
     * 超时后timer发出的消息
     */
    private static final int TIME_OUT = 0;

    /**
     * 请求接口时间限制，40秒
     */
    private static final int TIME_LIMIT = 40000;
    /**
     * A new timer is made on each postHttp; the SUCCESS branch cancels it, so a reply that arrives
     * in time is not followed by TIME_OUT.
     */
    private Timer timer;

    private static final int LOCATE_SUCCESS = 0x06;
    private static final int LOCATE_FAILED = 0x07;
    /**
     * True for a golden-idea submit and false for a complaint; it picks the callMethod, the URL
     * and the success text that closes the page.
     */
    boolean is_ideal = false;
    /**
     * Request code for the region picker; it differs from RESET_LOGIN (8), so onActivityResult can
     * tell the two results apart.
     */
    private static final int SELECT = 0x05;
    private String[] areasId;
    /**
     * Maps a region code to its name; filled by initMap and used by initData to turn the saved
     * region id into a name.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * The page title comes from the "title" extra, which is null when absent; "" is returned only
     * if reading the extra throws.
     */
    @Override
    public Object getTitles() {
        try {
            return getIntent().getStringExtra("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getContentView() {
        return R.layout.ideal_layout;
    }

    /**
     * mApp has to be assigned before initData, which takes every prefilled value from it; the
     * handler is built here, before any click can start a request.
     */
    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        mContext = this;
        try {
            is_ideal = getIntent().getBooleanExtra("is_ideal", false);
        } catch (Exception e) {
            is_ideal = false;
        }
        initArea();
        mApp = (HotlineApplication) getApplication();
        handlerDispatcher();
        initData();
    }

    @Override
    public void getData(boolean isRefresh) {

    }

    /**
     * Handles the two messages of a submit: TIME_OUT from the timer thread and SUCCESS from the
     * response callback. Both are run on the thread that built this Handler.
     */
    private void handlerDispatcher() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                String returnDesc = null;
                switch (msg.what) {
                    // The timer fired first: the loading dialog is hidden and the user is asked to
                    // check the network, while the page stays open for another try.
                    case TIME_OUT:
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        Toast.makeText(IdealAct.this, getString(R.string.check_net),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SUCCESS:
                        Bundle bundle = msg.getData();
                        returnDesc = bundle.getString("returnValue");
                        timer.cancel();
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        // Only the draft title, content and address are cleared, so the next visit
                        // starts with those empty; the region and contact details stay.
                        mApp.setAppealtitle("");
                        mApp.setAppealcontent("");
                        mApp.setEventaddress("");
                        Toast.makeText(IdealAct.this, returnDesc,
                                Toast.LENGTH_SHORT).show();
                        // The page closes only when returnDesc equals the success text for the
                        // current mode; any other text is only shown as a toast and the form stays
                        // open for editing. For example, in complaint mode a returnDesc equal to
                        // R.string.complainservice calls respSwitch.
                        if (is_ideal) {
                            if (getString(R.string.goldenidea).equals(returnDesc)) {
                                respSwitch();
                            }
                        } else {
                            if (getString(R.string.complainservice).equals(returnDesc)) {
                                respSwitch();
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };

    }

    /**
     * Reports RESULT_OK to the caller, hides the soft keyboard through the address field's window
     * token, then closes the page.
     */
    private void respSwitch() {
        setResult(RESULT_OK, intent);
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(mEtAddress.getWindowToken(), 0);
        finish();
    }

    /**
     * Fills the form from the values kept on the application; initMap runs first because the
     * region name lookup below needs map.
     */
    private void initData() {
        initMap();
        eventaddress = mApp.getEventaddress();
        appealcontent = mApp.getAppealcontent();
        appealtitle = mApp.getAppealtitle();
        eventArea = mApp.getEnventarea();
        eventAreaId = mApp.getRegion();
        // An empty id skips the lookup; any other id is mapped to its name, which is null when the
        // code is not a key in map.
        if(eventAreaId.equals("")){
            eventArea = "";
        }else {
            eventArea = map.get(eventAreaId);
        }
        content_et.setText(appealcontent);
        title_et.setText(appealtitle);
        phone=mApp.getMobile();
        mEtMobile.setText(phone);
        realname=mApp.getRealname();
        mEtRealName.setText(realname);
        gender=mApp.getGender();
        // Gender "0" selects the man image and sets sex to 0; any other value, null included,
        // selects woman and sets sex to 1.
        if("0".equals(gender)){
            mIvGenderMan.setImageResource(R.drawable.select_circle_able);
            mIvGenderWoman.setImageResource(R.drawable.select_circle_disable);
            sex = 0;
        }else {
            mIvGenderMan.setImageResource(R.drawable.select_circle_disable);
            mIvGenderWoman.setImageResource(R.drawable.select_circle_able);
            sex = 1;
        }
    }

    /**
     * Pairs coutries with code by index into map; the loop runs over coutries, so code needs at
     * least as many entries.
     */
    private void initMap() {
        String[] coutries = getResources().getStringArray(R.array.coutries);
        String[] code = getResources().getStringArray(R.array.code);
        for (int i = 0; i < coutries.length; i++) {
            map.put(code[i], coutries[i]);
        }
    }

    @BindView(R.id.ideal_submit_mobile)
    EditText mEtMobile;
    @BindView(R.id.ideal_submit_realname)
    EditText mEtRealName;

    /**
     * Builds the list rows from areas and code by index, then ties the content character counter
     * to mTvInputContent.
     */
    private void initArea() {
        areas = getResources().getStringArray(R.array.areas);
        areasId = getResources().getStringArray(R.array.code);

        list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < areas.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", areas[i]);
            item.put("id", areasId[i]);
            list.add(item);
        }
        StaticMethod.inputCountWatcher(content_et, mTvInputContent);

    }

    @Override
    public void setListener() {
        // The submit button passes 0 to submitHttp, and the login retry in onActivityResult passes
        // 1.
        findViewById(R.id.btn_ideal_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitHttp(0);
            }
        });
        mTvRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with value "2"; the choice comes back under SELECT as "id" and
                // "name" extras.
                Intent intent = new Intent(IdealAct.this, SelectListItemActivity.class);
                intent.putExtra("value", "2");
                startActivityForResult(intent, SELECT);
            }
        });

        mLLPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener acts only when the state differs, so tapping the row that is
                // already chosen changes nothing; Public sets secret to 1 and NoPublic sets it
                // back to 0, the starting value.
                if(secret == 0){
                    mIvPublic.setImageResource(R.drawable.select_circle_able);
                    mIvNoPublic.setImageResource(R.drawable.select_circle_disable);
                    secret = 1;
                }
			}
		});
        mLLNoPublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(secret == 1){
                    mIvPublic.setImageResource(R.drawable.select_circle_disable);
                    mIvNoPublic.setImageResource(R.drawable.select_circle_able);
                    secret = 0;
                }
			}
		});
        mLLSubmitMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sex is the value that gets posted; gender mirrors it as "0" or "1".
                if (sex == 1) {
                    mIvGenderMan.setImageResource(R.drawable.select_circle_able);
                    mIvGenderWoman.setImageResource(R.drawable.select_circle_disable);
                    sex = 0;
                    gender="0";
                }
            }
        });
        mLLSubmitWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sex == 0) {
                    mIvGenderMan.setImageResource(R.drawable.select_circle_disable);
                    mIvGenderWoman.setImageResource(R.drawable.select_circle_able);
                    sex = 1;
                    gender="1";
                }
            }
        });
        mLLUnknown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hidden starts at the int default 0; Known sets it to 1 and Unknown sets it back
                // to 0, and it is posted as isHidden.
                if (hidden == 1) {
                    mIvUnknown.setImageResource(R.drawable.select_circle_able);
                    mIvKnown.setImageResource(R.drawable.select_circle_disable);
                    hidden = 0;
                }
            }
        });
        mLLKnown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hidden == 0) {
                    mIvUnknown.setImageResource(R.drawable.select_circle_disable);
                    mIvKnown.setImageResource(R.drawable.select_circle_able);
                    hidden = 1;
                }
            }
        });
        mLLReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reply also starts at 0; Reply sets it to 1 and Noreply to 0, and it is posted as
                // isNeedreply.
                if (reply == 0) {
                    mIVReply.setImageResource(R.drawable.select_circle_able);
                    mIvNoreply.setImageResource(R.drawable.select_circle_disable);
                    reply = 1;
                }
            }
        });
        mLLNoreply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reply == 1) {
                    mIVReply.setImageResource(R.drawable.select_circle_disable);
                    mIvNoreply.setImageResource(R.drawable.select_circle_able);
                    reply = 0;
                }
            }
        });

    }

    /**
     * Reads every field again so that edits made since the page opened are sent, then stops at the
     * first failed check with its own toast.
     */
    private void submitHttp(int flag) {
        appealtitle = title_et.getText().toString();
        appealcontent = content_et.getText().toString();
        address = mEtAddress.getText().toString();
        area = mTvRegion.getText().toString();
        userId = mApp.getUserid();
        realname = mEtRealName.getText().toString();
        phone = mEtMobile.getText().toString();
        // If no user id is held, the login screen opens with intentfrom 11 under RESET_LOGIN, and
        // the submit resumes from onActivityResult.
        if (userId == null || userId.equals("null") || userId.equals("")) {
            Toast.makeText(IdealAct.this, getString(R.string.logOut), Toast.LENGTH_SHORT)
                    .show();
            mApp.setIntentfrom(11);
            startActivityForResult(new Intent(IdealAct.this,
                    LoginActivity.class), RESET_LOGIN);

        } else if (appealtitle == null || appealtitle.equals("")) {
            Toast.makeText(IdealAct.this, getString(R.string.titleNull),
                    Toast.LENGTH_SHORT).show();
        } else if (phone == null || phone.equals("")) {
            Toast.makeText(this, getString(R.string.phoneNull), Toast.LENGTH_SHORT).show();
        } else if (area == null || area.equals("")) {
            Toast.makeText(IdealAct.this, getString(R.string.areaNull),
                    Toast.LENGTH_SHORT).show();
        } else if (address == null || address.equals("")) {
            Toast.makeText(IdealAct.this, getString(R.string.addressnotNull),
                    Toast.LENGTH_SHORT).show();
        } else if (appealcontent == null || appealcontent.equals("")) {
            Toast.makeText(IdealAct.this, getString(R.string.contentEmpty),
                    Toast.LENGTH_SHORT).show();
        } else if (ScreenUtils.handleText(appealtitle, 50)) {
            Toast.makeText(IdealAct.this, getString(R.string.titlelimit),
                    Toast.LENGTH_SHORT).show();
        } else {
            postHttp();
        }

    }


    private void commint(String method, String platform) {
        JSONObject object = new JSONObject();
        try {
            object.put("callMethod", method);
            object.put("platform", platform);
            HttpPostNoFile httpPost = new HttpPostNoFile(
                    new HttpPostNoFile.PostListener() {
                        @Override
                        public void onSuccess(String result) {
                            Message msg = new Message();
                            try {
                                Decrypt decrypt = new Decrypt(result);
                                JSONObject jsonObject = decrypt.result();
                                if (!jsonObject.isNull("version")) {
                                    JSONObject version = jsonObject.getJSONObject("version");
                                    version.getString("version");//版本
                                    version.getString("versionId");//id
                                    version.getString("upContent");
                                }
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
            try {
                httpPost.Uploadpost(object, HttpUrl.url_system);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 提交post
     */
    private void postHttp() {
        // Shows the loading dialog, builds the request JSON from the values submitHttp just read,
        // starts the timeout, then sends the request.
        MyLoading.getLoadingDialog(mContext).show();
        JSONObject object = new JSONObject();
        try {
            if (is_ideal) {
                object.put("callMethod", "saveGoldenIdea");
            } else {
                object.put("callMethod", "saveComplain");
            }
            object.put("userid", userId);
            object.put("relName", realname);
            object.put("relPhoneno", phone);
            object.put("isHidden", hidden);
            object.put("isNeedreply", reply);
            // areaId comes only from the picker result; it is sent as both region and relArea, and
            // the address as both address and relAddress.
            object.put("region", areaId);
            object.put("address", address);
            object.put("sex", sex);//性别
            object.put("relTitle", appealtitle);
            object.put("relArea", areaId);
            object.put("relAddress", address);
            object.put("isSecret", secret);

            object.put("content", appealcontent);
            object.put("source", "2");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The timer task runs on the timer's own thread, so it only posts TIME_OUT to the handler
        // and never touches views.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {  //超时时间，40秒
                sendTimeOutMsg();
            }

            private void sendTimeOutMsg() {
                Message msg = new Message();
                msg.what = TIME_OUT;
                handler.sendMessage(msg);
            }
        }, TIME_LIMIT);
        // The response is decrypted, and its returnDesc is put into a Bundle under "returnValue"
        // and posted as SUCCESS for the handler to show.
        HttpPostNoFile httpPost = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
            @Override
            public void onSuccess(String result) {
                String returnDesc = null;
                try {
                    Decrypt decrypt = new Decrypt(result);
                    JSONObject responseObject = decrypt.result();
                    returnDesc = responseObject.getString("returnDesc");
                    Bundle bundle = new Bundle();
                    bundle.putString("returnValue", returnDesc);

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
            // is_ideal picks the endpoint, matching the callMethod set above.
            String url = is_ideal ? HttpUrl.url_goldenideaservice : HttpUrl.url_complainservice;
            httpPost.Uploadpost(object, url);
        } catch (IOException e) {
            Log.i("IDeal", e.getMessage() + "");
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT) {
                // data is read only when the picker returns RESULT_OK; the name is shown in
                // mTvRegion and the id is kept for the request.
                areaId = data.getStringExtra("id");
                area = data.getStringExtra("name");
                mTvRegion.setText(area);
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == RESET_LOGIN) {
            // The login screen returns canceled after a log-in and when the user backs out alike;
            // the submit is retried only once a user id is held.
            userId = mApp.getUserid();
            if (userId != null && !userId.equals("null") && !userId.equals("")) {
                submitHttp(1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
