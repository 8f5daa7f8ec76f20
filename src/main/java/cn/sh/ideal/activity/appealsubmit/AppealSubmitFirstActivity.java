/*
 * Collects the complainant's contact details as the first step of filing an appeal, prefilled from
 * the profile held in HotlineApplication. initView builds the region lookup, wires every form
 * control and asks the server whether this user may submit. A refusal arrives through the handler,
 * which shows the server's text and disables the Next button. Each pair of radio-style options
 * keeps its choice in the hidden, reply or sex field. Next checks the required fields and passes
 * all values to AppealSubmitSecondActivity in a Bundle; when that step returns RESULT_OK, this
 * activity closes too.
 */
package cn.sh.ideal.activity.appealsubmit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.model.NewSelectListItemActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class AppealSubmitFirstActivity extends EasyBaseAct {
    private Button mbtnNext;
    private ImageView mivNameUnknown, mivNameKnown, mivReply, mivNoReply, mivGenderMan, mivGenderWoman;
    private LinearLayout mllUnknow, mllKnow, mllMan, mllWoman, mllReply, mllNoreply;
    /**
     * hidden and reply are 0/1 flags, sent on as isHidden and isNeedreply, and start at 0 and 1.
     * sex is 0 for the man option and 1 for the woman option; initView sets it from the profile.
     */
    private int hidden = 0, reply = 1, sex;
    private ImageView mBack;

    private AppealSubmitFirstActivity activity;

    private EditText metAddress, metEmail, metZipcode, metRealname, metMobile;
    /**
     * These hold the profile values until Next is pressed, then the current field text.
     */
    private String realname, address, email, zip, phone;
    /**
     * area is the display name of areaId. It comes from map or from the region picker, and Next
     * refuses a null or empty area.
     */
    private String area;
    private String areaId;
    private TextView mtvRegion;
    /**
     * A profile gender of "0" selects the man option; any other value, null included, selects the
     * woman option.
     */
    private String gender;
    private HotlineApplication app;

    /**
     * Request codes that onActivityResult dispatches on: COMPLETE for the second step and SELECT
     * for the region picker.
     */
    private static final int COMPLETE = 1,SELECT=2;


    private Handler handler;
    /**
     * Message code posted from the HTTP callback.
     */
    private static final int SUCCESS=10;
    /**
     * Region code to display name, filled by initMap from two parallel resource arrays.
     */
    private Map<String, String> map = new HashMap<String, String>();  //区域对照表

    @Override
    public void initView(View view) {
        app = (HotlineApplication) getApplication();

        // The handler is created before posthttp because the HTTP callback posts to it. It is
        // bound to the looper of the thread running initView, so handleMessage may change views.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==SUCCESS) {
                    String returnDesc=msg.getData().getString("returnValue");
                    // Any returnDesc other than the check_ok text means submission is refused. The
                    // server text is shown, and Next is made unclickable and restyled. A null
                    // returnDesc also takes this branch.
                    if (!getString(R.string.check_ok).equals(returnDesc)) { //如果返回值与 验证通过语句不相等
                        Toast.makeText(AppealSubmitFirstActivity.this,returnDesc,Toast.LENGTH_SHORT).show();
                        mbtnNext.setClickable(false);
                        //修改背景
                        mbtnNext.setBackgroundResource(R.drawable.btn_commented);
                    }
                }
                super.handleMessage(msg);
            }
        };

        // initMap must run before initView, because initView resolves the saved region code
        // through map.
        initMap();
        initView();
        // The check answers asynchronously, so the form stays usable until it does. If onError
        // fires instead, Next stays enabled.
        posthttp();  //每次登入都查询是否可提交投诉单
    }

    /**
     * 初始化列表对照表
     */
    private void initMap() {
        String[] city = getResources().getStringArray(R.array.coutries);
        String[] code = getResources().getStringArray(R.array.code);
        // code[i] names city[i], so code needs at least as many entries as city. A repeated code
        // keeps the last name put for it.
        for (int i = 0; i < city.length; i++) {
            map.put(code[i], city[i]);
        }
    }

    /**
     * 每次登入都查询是否可提交投诉单
     */
    private void posthttp() {
        try {
            String userid = app.getUserid();
            JSONObject params = new JSONObject();
            // Body sent to url_rpinfo: method checkRpinfoCount plus the user id.
            params.put("callMethod", "checkRpinfoCount");
            params.put("userid", userid);

            HttpPostNoFile posthttp = new HttpPostNoFile(new HttpPostNoFile.PostListener() {

                @Override
                public void onSuccess(String response) {
                    try {
                        // The decrypted returnDesc goes into the Bundle under "returnValue", the
                        // key handleMessage reads. On a JSONException nothing is sent and the
                        // button is untouched.
                        Decrypt decrypt=new Decrypt(response);
                        String json = decrypt.result().getString("returnDesc");
                        Bundle data = new Bundle();
                        data.putString("returnValue", json);
                        Message msg=handler.obtainMessage(SUCCESS);
                        msg.setData(data);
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
                // An IOException while posting is only printed, so Next stays enabled.
                posthttp.Uploadpost(params, HttpUrl.url_rpinfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        areaId = app.getRegion();
        // An empty saved code shows a blank region, and Next rejects it until one is picked. A
        // code missing from map yields a null area, which Next also rejects.
        if (areaId.equals("")) {
            area = "";
        } else {
            area = map.get(areaId);
        }
        mtvRegion = (TextView) findViewById(R.id.appeal_submit_region);
        mtvRegion.setText(area);
        mtvRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AppealSubmitFirstActivity.this, NewSelectListItemActivity.class);
                // The picker is opened with value "1". Its id and name come back in the SELECT
                // branch of onActivityResult.
                intent.putExtra("value", "1");
                startActivityForResult(intent,SELECT);
            }
        });
        metMobile = (EditText) findViewById(R.id.appeal_submit_mobile);
        phone = app.getMobile();
        metMobile.setText(phone);
        metRealname = (EditText) findViewById(R.id.appeal_submit_realname);
        realname = app.getRealname();
        metRealname.setText(realname);
        metAddress = (EditText) findViewById(R.id.appeal_submit_address);
        address = app.getAddress();
        metAddress.setText(address);

        metEmail = (EditText) findViewById(R.id.appeal_submit_email);
        email = app.getEmail();
        // The literal text "null" in the profile email shows as an empty field.
        if (!"null".equals(email)) {
            metEmail.setText(email);
        } else {
            metEmail.setText("");
        }
        metZipcode = (EditText) findViewById(R.id.appeal_submit_zipcode);
        mllMan = (LinearLayout) findViewById(R.id.appeal_submit_man);
        mllWoman = (LinearLayout) findViewById(R.id.appeal_submit_woman);
        mivGenderMan = (ImageView) findViewById(R.id.appeal_submit_gender_man);
        mivGenderWoman = (ImageView) findViewById(R.id.appeal_submit_gender_woman);

        gender = app.getGender();
        if ("0".equals(gender)) {
            mivGenderMan.setImageResource(R.drawable.select_circle_able);
            mivGenderWoman.setImageResource(R.drawable.select_circle_disable);
            sex = 0;
        } else {
            mivGenderMan.setImageResource(R.drawable.select_circle_disable);
            mivGenderWoman.setImageResource(R.drawable.select_circle_able);
            sex = 1;
        }

        mllMan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option handler acts only when the other option is current, so tapping the
                // selected one again does nothing. sex and gender always change together.
                if (sex == 1) {
                    mivGenderMan.setImageResource(R.drawable.select_circle_able);
                    mivGenderWoman.setImageResource(R.drawable.select_circle_disable);
                    sex = 0;
                    gender = "0";
                }

            }
        });
        mllWoman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sex == 0) {
                    mivGenderMan.setImageResource(R.drawable.select_circle_disable);
                    mivGenderWoman.setImageResource(R.drawable.select_circle_able);
                    sex = 1;
                    gender = "1";
                }
            }
        });

        mllUnknow = (LinearLayout) findViewById(R.id.appeal_unknown);
        mllKnow = (LinearLayout) findViewById(R.id.appeal_known);
        mivNameUnknown = (ImageView) findViewById(R.id.appeal_submit_unknown);
        mivNameKnown = (ImageView) findViewById(R.id.appeal_submit_known);


        mllUnknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hidden 0 means the unknown option is selected; 1 means the known option.
                if (hidden == 1) {
                    mivNameUnknown.setImageResource(R.drawable.select_circle_able);
                    mivNameKnown.setImageResource(R.drawable.select_circle_disable);
                    hidden = 0;
                }
            }
        });
        mllKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hidden == 0) {
                    mivNameUnknown.setImageResource(R.drawable.select_circle_disable);
                    mivNameKnown.setImageResource(R.drawable.select_circle_able);
                    hidden = 1;
                }
            }
        });
        mllReply = (LinearLayout) findViewById(R.id.submit_reply);
        mllNoreply = (LinearLayout) findViewById(R.id.submit_noreply);
        mivReply = (ImageView) findViewById(R.id.appeal_submit_reply);
        mivNoReply = (ImageView) findViewById(R.id.appeal_submit_noreply);


        mllReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // reply 1 means the reply option; 0 means no reply.
                if (reply == 0) {
                    mivReply.setImageResource(R.drawable.select_circle_able);
                    mivNoReply.setImageResource(R.drawable.select_circle_disable);
                    reply = 1;
                }
            }
        });
        mllNoreply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reply == 1) {
                    mivReply.setImageResource(R.drawable.select_circle_disable);
                    mivNoReply.setImageResource(R.drawable.select_circle_able);
                    reply = 0;
                }
            }
        });

        mBack = (ImageView) findViewById(R.id.btn_appeal_submit_first_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Uses the address field's window token to close the soft keyboard before leaving.
                imm.hideSoftInputFromWindow(metAddress.getWindowToken(), 0);
                AppealSubmitFirstActivity.this.finish();
            }
        });
        mbtnNext = (Button) findViewById(R.id.btn_appeal_next);
        mbtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-reads every field so edits made since prefill are used.
                address = metAddress.getText().toString();
                email = metEmail.getText().toString();
                zip = metZipcode.getText().toString();
                realname = metRealname.getText().toString();
                phone = metMobile.getText().toString();

                // Checked in order: name, phone, region, address. Only the first empty one gets a
                // toast; with a name but no phone and no region, only phoneNull shows. Email and
                // zip may be empty.
                if ((realname == null) || (realname.equals(""))) {
                    Toast.makeText(AppealSubmitFirstActivity.this, getString(R.string.xingmingNull), Toast.LENGTH_SHORT).show();
                } else if ((phone == null) || (phone.equals(""))) {
                    Toast.makeText(AppealSubmitFirstActivity.this, getString(R.string.phoneNull), Toast.LENGTH_SHORT).show();
                } else if ((area == null) || (area.equals(""))) {
                    Toast.makeText(AppealSubmitFirstActivity.this, getString(R.string.areaNull), Toast.LENGTH_SHORT).show();
                } else if ((address == null) || (address.equals(""))) {
                    Toast.makeText(AppealSubmitFirstActivity.this, getString(R.string.addressnotNull), Toast.LENGTH_SHORT).show();
                } else {
                    Bundle data = new Bundle();
                    data.putString("realname", realname);
                    // region carries the code areaId, not the display name shown in mtvRegion.
                    data.putString("region", areaId);
                    data.putString("relPhone", phone);
                    data.putString("address", address);
                    data.putString("email", email);
                    data.putInt("isHidden", hidden);
                    data.putInt("isNeedreply", reply);
                    data.putInt("sex", sex);
                    data.putString("zipcode", zip);
                    Intent intent = new Intent(AppealSubmitFirstActivity.this, AppealSubmitSecondActivity.class);
                    intent.putExtras(data);
                    startActivityForResult(intent, COMPLETE);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the second step ends the whole flow, so this form closes too. Any other
        // result leaves the form as it was.
        if (requestCode == COMPLETE) {
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        }
        if (requestCode == SELECT) {
            if (resultCode == RESULT_OK) {
                // Both the code and the name are replaced, so the next Next press validates and
                // sends the picked region.
                areaId = data.getStringExtra("id");
                area=data.getStringExtra("name");
                mtvRegion.setText(area);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int bindLayout() {
        // Layout resource supplied to EasyBaseAct for this screen.
        return R.layout.appeal_submit_first;
    }


}
