/*
 * Shows the contact form for submitting an idea and fills it from the profile stored in the
 * application object. initView builds the region-code map first, since initData looks up the
 * region name in it. It then fills the name, mobile and gender fields, and posts a
 * checkRpinfoCount request for the user. The reply comes back through a Handler, which shows a
 * toast when the returned description differs from the check_ok string. setListener wires three
 * pairs of radio-style rows (gender, hidden, reply); each keeps its choice in an int field and
 * swaps the two circle images when the choice changes.
 */
package cn.sh.ideal.activity.ideal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.BaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.BindView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdealContactsAct extends BaseAct{
    private static final int COMPLETE = 1;
    private static final int SELECT = 2;
    //个人信息的标示
    private int hidden = 0;
    /**
     * Reply choice: 1 means the reply row is selected, 0 means the no-reply row. It starts at 1,
     * and hidden starts at 0 (the unknown row).
     */
    private int reply = 1;
    private String realname;
    private String phone;
    private String address;
    private String area;
    private String areaId;
    private String gender;
    private HotlineApplication mApp;
    /**
     * Maps a region code to its display name; initMap fills it from two parallel string arrays.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private Handler handler;
    private static final int SUCCESS = 10;
    /**
     * Mirrors gender as an int (0 man, 1 woman); the click handlers test this field and update
     * both it and gender together.
     */
    private int sex;
    @BindView(R.id.ideal_submit_mobile)
    EditText mEtMobile;
    @BindView(R.id.ideal_submit_realname)
    EditText mEtRealName;
    @BindView(R.id.ideal_submit_reply)
    ImageView mIVReply;
    @BindView(R.id.ideal_submit_noreply)
    ImageView mIvNoreply;
    @BindView(R.id.ideal_submit_unknown)
    ImageView mIvUnknown;
    @BindView(R.id.ideal_submit_known)
    ImageView mIvKnown;
    @BindView(R.id.ideal_submit_gender_man)
    ImageView mIvGenderMan;
    @BindView(R.id.ideal_submit_gender_woman)
    ImageView mIvGenderWoman;
    @BindView(R.id.ideal_submit_man)
    LinearLayout mLLSubmitMan;
    @BindView(R.id.ideal_submit_woman)
    LinearLayout mLLSubmitWoman;
    @BindView(R.id.ideal_unknown)
    LinearLayout mLLUnknown;
    @BindView(R.id.ideal_known)
    LinearLayout mLLKnown;
    @BindView(R.id.submit_reply)
    LinearLayout mLLReply;
    @BindView(R.id.submit_noreply)
    LinearLayout mLLNoreply;

    @Override
    public void getData(boolean b) {
    }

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
        return R.layout.goodideal_contracts;
    }

    boolean is_ideal ;
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        try {
            is_ideal = getIntent().getBooleanExtra("is_ideal", false);
        } catch (Exception e) {
            e.printStackTrace();
            is_ideal = false;
        }
        mApp = (HotlineApplication) getApplication();
        // A Handler made without a looper binds to the thread that runs initView. Results from the
        // network callback are posted here, so the toast is shown from that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                if (msg.what == SUCCESS) {
                    Bundle data = msg.getData();
                    String returnvalue = data.getString("returnValue");
                    // A reply equal to the check_ok string is silent; any other description,
                    // including null, is shown as a short toast.
                    if (!getString(R.string.check_ok).equals(returnvalue)) {
                        Toast.makeText(IdealContactsAct.this,returnvalue,Toast.LENGTH_SHORT).show();
                    }
                }
                super.handleMessage(msg);
            }
        };
        // initMap must run before initData, which looks up the area name in the map. The handler
        // must exist before posthttp, whose callback sends messages to it.
        initMap();
        initData();
        posthttp();
    }

    /**
     * Pairs the arrays by index: codeList[i] becomes the key for areaList[i]. codeList must be at
     * least as long as areaList, or the loop throws ArrayIndexOutOfBoundsException. A repeated
     * code keeps the last name.
     */
    private void initMap() {
        String[] areaList = getResources().getStringArray(R.array.coutries);
        String[] codeList = getResources().getStringArray(R.array.code);
        for(int i = 0;i<areaList.length;i++){
            map.put(codeList[i], areaList[i]);
        }
    }

    private void initData() {
        areaId = mApp.getRegion();
        // An empty region gives an empty area. Any other code is looked up in the map and yields
        // null if it is absent. A null region would throw here.
        if(areaId.equals("")){
            area = "";
        }else{
            area = map.get(areaId);
        }
        phone = mApp.getMobile();
        mEtMobile.setText(phone);
        realname = mApp.getRealname();
        mEtRealName.setText(realname);
        address = mApp.getAddress();
        gender = mApp.getGender();
        // Only the exact string "0" selects man. Any other value, including null or an empty
        // string, selects woman and sets sex to 1.
        if ("0".equals(gender)) {
            mIvGenderMan.setImageResource(R.drawable.select_circle_able);
            mIvGenderWoman.setImageResource(R.drawable.select_circle_disable);
            sex = 0;
        }else{
            mIvGenderMan.setImageResource(R.drawable.select_circle_disable);
            mIvGenderWoman.setImageResource(R.drawable.select_circle_able);
            sex = 1;
        }
    }

    /**
     * Sends callMethod checkRpinfoCount with the user id to url_rpinfo. Build and send errors are
     * only printed, and onError ignores failures, so on failure the form just shows no toast.
     */
    private void posthttp(){
        try {
            String userId = mApp.getUserid();
            JSONObject j1 = new JSONObject();
            j1.put("callMethod", "checkRpinfoCount");
            j1.put("userid", userId);
            HttpPostNoFile h1 = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The encrypted reply is decrypted into a JSONObject, and only returnDesc
                        // is read. A missing returnDesc throws JSONException, which is printed and
                        // no message is sent.
                        String returnDesc = new Decrypt(result).result().getString("returnDesc");
                        Bundle data = new Bundle();
                        data.putString("returnValue", returnDesc);
                        Message msg = handler.obtainMessage(SUCCESS);
                        msg.setData(data);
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
                h1.Uploadpost(j1, HttpUrl.url_rpinfo);
            } catch (IOException e) {e.printStackTrace();}
        } catch (JSONException e) {e.printStackTrace();}
    }

    @Override
    public void setListener() {
        // Each row pair acts only when the choice actually changes; a second tap on the selected
        // row does nothing. For example, tapping man while sex is 1 sets sex 0 and gender "0", and
        // a further tap on man is ignored.
        mLLSubmitMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sex == 1) {
                    mIvGenderMan.setImageResource(R.drawable.select_circle_able);
                    mIvGenderWoman.setImageResource(R.drawable.select_circle_disable);
                    sex = 0;
                    gender = "0";
                }
            }
        });
        mLLSubmitWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sex==0) {
                    mIvGenderMan.setImageResource(R.drawable.select_circle_disable);
                    mIvGenderWoman.setImageResource(R.drawable.select_circle_able);
                    sex = 1;
                    gender = "1";
                }
            }
        });
        // The hidden flag is 0 when the unknown row is selected and 1 when the known row is
        // selected.
        mLLUnknown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Tapping the reply row while reply is 0 sets it back to 1; the no-reply handler below
        // does the reverse.
        mLLReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
}
