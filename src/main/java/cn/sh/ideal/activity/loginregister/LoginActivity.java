/*
 * Signs a user in by posting the typed username and password, with a push client id, a device UUID
 * and a millisecond timestamp, to HttpUrl.url_user, then checking the decrypted reply before
 * accepting it. The login button starts a loading dialog and a 30-second timer. The HttpPostNoFile
 * callback checks the reply, copies the profile into HotlineApplication and the "status"
 * preferences, and reports to a Handler. The Handler dismisses the dialog, cancels the timer and,
 * after a successful login, opens the screen chosen by app.getIntentfrom(). A shared finish flag
 * lets onPause tell deliberate navigation apart from the screen being covered.
 */
package cn.sh.ideal.activity.loginregister;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.aboutus.FeedbackActivity;
import cn.sh.ideal.activity.appealsearch.TransactQueryActivity;
import cn.sh.ideal.activity.appealsubmit.AppealSubmitNewsActivity;
import cn.sh.ideal.activity.ideal.IdealAct;
import cn.sh.ideal.activity.personcenter.PersonCenterActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.AppUtil;
import cn.sh.ideal.util.DecryptMD5;
import cn.sh.ideal.view.MyLoading;

import com.igexin.sdk.PushManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends EasyBaseAct {

    private ImageView mSelectStatus;
    private LinearLayout mllStatus;
    private int loginStatus = 1;//1代表记住密码--可选 0代表不记住密码--未选
    /**
     * Message codes for handler: TIME_OUT comes from the timer; SUCCESS is sent for any reply that
     * passed the echo checks or was not a success; CHECK_ERROR is sent for a failed echo check or
     * any exception while reading the reply.
     */
    private static final int TIME_OUT = 0;
    private static final int SUCCESS = 1;
    private static final int CHECK_ERROR = 2;
    private Button mbtnLogin,mbtnRegister;
    private ImageView mBack;
    private EditText metUsername;
    private EditText metPassword;
    private TextView mtvForget;
    private String token;
    private String username,password;
    /**
     * Set to true by every path that leaves on purpose (back image, back key, forget password,
     * register, successful login); onPause reads it and then clears it.
     */
    private boolean finish;
    private HotlineApplication app;
    /**
     * Delay in milliseconds before the timer posts TIME_OUT, so 30000 is 30 seconds.
     */
    private static final int TIME_LIMIT = 30000;
    private Context mContext;
    private Timer timer;
    /**
     * returnDesc from the latest reply; it is compared with R.string.loginSuc and also shown as
     * the toast text.
     */
    private String returnCode;
    private Handler handler;
    /**
     * 身份证号
     */
    private String idCardNo;
    /**
     * 性别
     */
    private String sex;
    /**
     * 职业
     */
    private String professional;
    /**
     * 地址
     */
    private String address;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 真实姓名
     */
    private String realName;
    /**
     * 联系电话
     */
    private String mobile;
    private String region;
    private String userId;

    @Override
    public int bindLayout() {
        return R.layout.login;
    }

    @Override
    public void initView(View view) {
        app=(HotlineApplication)getApplication();
        mContext = this;
        // Built before the private initView wires the login button, because that button's timer
        // task and HTTP callback both post to this Handler; a no-argument Handler delivers on the
        // looper of the thread that created it.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msgs) {
                switch (msgs.what) {
                    // Only dismisses the dialog and asks the user to check the network; a reply
                    // that arrives later still goes through the SUCCESS or CHECK_ERROR case.
                    case TIME_OUT:
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        Toast.makeText(LoginActivity.this, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
                        break;
                    // Reached both for a successful login and for any other description the server
                    // returns; the text is toasted either way, and only an exact match with
                    // R.string.loginSuc closes the screen and navigates.
                    case SUCCESS:
                        Bundle bd = msgs.getData();
                        String returnValue = bd.getString("returnValue");
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        // Cancelling here stops a later TIME_OUT toast from following a reply that
                        // has already been handled.
                        timer.cancel();
                        Toast.makeText(LoginActivity.this,returnValue,Toast.LENGTH_SHORT).show();
                        if(getString(R.string.loginSuc).equals(returnValue)){
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(metUsername.getWindowToken(), 0);
                            // finish() only requests closing, and onPause runs after this handler
                            // returns, so setting the flag on the next line still suppresses the
                            // covered-screen warning.
                            LoginActivity.this.finish();
                            finish = true;
                            // Each intentfrom value picks a follow-up: 1 appeal submission, 2
                            // transact query, 5 person center, 4 feedback, 7 and 8 IdealAct with
                            // is_ideal true or false. For 10 and 11 no screen is started and the
                            // caller gets RESULT_CANCELED. Any other value just closes the login
                            // screen.
                            if(app.getIntentfrom()==1){
                                Intent intent = new Intent(LoginActivity.this, AppealSubmitNewsActivity.class);
                                startActivity(intent);
                            }
                            if(app.getIntentfrom()==2){
                                Intent intent = new Intent(LoginActivity.this, TransactQueryActivity.class);
                                startActivity(intent);
                            }
                            if(app.getIntentfrom()==5){
                                Intent intent = new Intent(LoginActivity.this, PersonCenterActivity.class);
                                startActivity(intent);
                            }
                            if(app.getIntentfrom()==4){
                                Intent intent = new Intent(LoginActivity.this, FeedbackActivity.class);
                                startActivity(intent);
                            }
                            if (app.getIntentfrom() == 7) {
                                Intent intent = new Intent(LoginActivity.this, IdealAct.class);
                                intent.putExtra("title", "金点子信息");
                                intent.putExtra("is_ideal", true);
                                startActivity(intent);
                            }
                            if (app.getIntentfrom() == 8) {
                                Intent intent = new Intent(LoginActivity.this, IdealAct.class);
                                intent.putExtra("title", "找茬吐槽信息");
                                intent.putExtra("is_ideal", false);
                                startActivity(intent);
                            }
                            if(app.getIntentfrom()==10){
                                LoginActivity.this.setResult(RESULT_CANCELED);
                            }
                            if(app.getIntentfrom()==11){
                                LoginActivity.this.setResult(RESULT_CANCELED);
                            }
                        }
                        break;
                    case CHECK_ERROR:
                        Toast.makeText(LoginActivity.this, "请求结果校验失败！", Toast.LENGTH_SHORT).show();
                        // Cancelled so the timeout toast does not follow the check-failure toast.
                        timer.cancel();
                        MyLoading.getLoadingDialog(mContext).dismiss();
                        break;
                }
                super.handleMessage(msgs);
            }
        };
        initView();
    }

    private void initView() {
        mllStatus = (LinearLayout)findViewById(R.id.loginstatus);
        mSelectStatus = (ImageView)findViewById(R.id.login_status);
        mllStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginStatus starts at 1, so the first tap switches to not remembering and shows
                // R.drawable.select; a second tap restores 1 and R.drawable.select_able.
                if(loginStatus == 1){
                    mSelectStatus.setImageResource(R.drawable.select);
                    loginStatus=0;//代表不记住密码状态
                }else{
                    mSelectStatus.setImageResource(R.drawable.select_able);
                    loginStatus=1;//代表记住密码状态
                }


            }
        });

        mtvForget=(TextView)findViewById(R.id.forget_password);
        mtvForget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before startActivity so the pause caused by the new screen shows
                // no warning.
                finish = true;
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        metUsername=(EditText)findViewById(R.id.login_username);
        metPassword=(EditText)findViewById(R.id.login_password);
        mBack=(ImageView)findViewById(R.id.btn_login_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard before closing so it does not stay open over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(metUsername.getWindowToken(), 0);
                finish();
                finish = true;
            }
        });


        mbtnLogin=(Button)findViewById(R.id.btn_login);
        mbtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kept in fields because the callback later compares username with the echoed name
                // and mobile and saves both values to preferences.
                username = metUsername.getText().toString();//接收
                password = metPassword.getText().toString();//接收
                // An empty username toasts IDNull and an empty password toasts PWDNull; in both
                // cases nothing is sent and no timer starts. A value made only of spaces still
                // passes.
                if(username!=null&&!username.equals("")){
                    if(password!=null&&!password.equals("")){
                        try {
                            //**** 加载动画加载
                            MyLoading.getLoadingDialog(mContext).show();
                            // A new Timer is created for each attempt. Its single task posts
                            // TIME_OUT after TIME_LIMIT unless SUCCESS or CHECK_ERROR cancels it
                            // first.
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                public void run(){
                                    sendTimeOutMsg();
                                }
                                private void sendTimeOutMsg(){
                                    Message msg = new Message();
                                    msg.what = TIME_OUT ;
                                    handler.sendMessage(msg);
                                }
                            }, TIME_LIMIT);
                            // Client id from the push SDK's PushManager; when that is null, the id
                            // cached in HotlineApplication is sent instead.
                            token = PushManager.getInstance().getClientid(LoginActivity.this) ;
                            if(token==null){
                                token = app.getClientid();
                            }
                            // Declared final so the callback can compare them with the tstamp and
                            // deviceId echoed in the reply; a reply carrying other values is
                            // rejected with CHECK_ERROR.
                            final String systemTime=String.valueOf(System.currentTimeMillis());
                            final String deviceId= AppUtil.getDeviceUuid(LoginActivity.this);
                            JSONObject parameters = new JSONObject();
                            // The request names the userLogin call and sends fixed values "2" for
                            // source and "1" for pushPlat alongside the credentials.
                            parameters.put("callMethod", "userLogin");
                            parameters.put("token", token);
                            parameters.put("source", "2");
                            parameters.put("pushPlat", "1");
                            parameters.put("userName", username);
                            parameters.put("passWord", password);
                            parameters.put("deviceId", deviceId);
                            parameters.put("tstamp", systemTime);

                            // Read once here so the callback compares against the same text that
                            // the handler later matches.
                            final String loginSuc = getString(R.string.loginSuc);
                            HttpPostNoFile httpPost = new HttpPostNoFile(new HttpPostNoFile.PostListener(){

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        // Decrypt turns the raw reply into a JSONObject. Any
                                        // exception here, from a missing key or from a non-numeric
                                        // ispush below, lands in the catch and posts CHECK_ERROR.
                                        JSONObject jsonObject = new Decrypt(result).result();
                                        //返回状态
                                        returnCode=jsonObject.getString("returnDesc");
                                        Bundle bd = new Bundle();
                                        // A reply whose description is not the success text skips
                                        // every check and goes straight to SUCCESS, carrying its
                                        // description.
                                        if(returnCode.equals(loginSuc)){
                                            //是否验证
                                            int verify=0 ;
                                            //返回用户名
                                            String returnName = jsonObject.getString("userName");
                                            //返回设备Id
                                            String returnDeviceId = jsonObject.getString("deviceId");
                                            //返回时间戳
                                            String returnTime=jsonObject.getString("tstamp");

                                            String returnMobile=jsonObject.getString("mobile");


                                            //如果用户名验证不成功，并且也不是采用手机号登录，证明验证没通过
                                            if(!username.equals(returnName)&&!username.equals(returnMobile)){
                                                verify=1;
                                            }
                                            if(verify==0){
                                                // All three echoes must match: name or mobile,
                                                // device UUID and timestamp. Each mismatch posts
                                                // CHECK_ERROR and returns before any app state
                                                // changes.
                                                if(deviceId.equals(returnDeviceId)){
                                                    if(systemTime.equals(returnTime)){
                                                        // Fields are copied one by one. getString throws
                                                        // when a key is absent, so a partial reply can leave
                                                        // the earlier setters applied and the later ones
                                                        // not.
                                                        app.setUsername(returnName);
                                                        idCardNo = jsonObject.getString("idCardNo");
                                                        app.setId(idCardNo);
                                                        sex = jsonObject.getString("sex");
                                                        app.setGender(sex);
                                                        professional = jsonObject.getString("professional");
                                                        app.setProfession(professional);
                                                        address = jsonObject.getString("address");
                                                        app.setAddress(address);
                                                        email = jsonObject.getString("email");
                                                        app.setEmail(email);
                                                        realName = jsonObject.getString("realName");
                                                        app.setRealname(realName);
                                                        mobile = jsonObject.getString("mobile");
                                                        app.setMobile(mobile);
                                                        userId = jsonObject.getString("id");
                                                        app.setUserid(userId);
                                                        region = jsonObject.getString("region");
                                                        app.setRegion(region);
                                                        String ispush = jsonObject.getString("ispush");
                                                        // Integer.parseInt throws on a non-numeric ispush,
                                                        // which also ends in CHECK_ERROR.
                                                        int disturb = Integer.parseInt(ispush);
                                                        app.setDisturb(disturb);
                                                        // The logged-in flag is set only after every profile
                                                        // field has been copied.
                                                        app.setLoginstatus(true);//登录状态设为true
                                                        // With remember on, "status" stores loginstatus "1"
                                                        // and the username and password passed through
                                                        // DecryptMD5.KL under "abc" and "def". With it off,
                                                        // it stores "0" and blanks both keys. ClientID is
                                                        // saved in both cases, and apply() writes in the
                                                        // background.
                                                        if(loginStatus == 1){

                                                            //存储记住登录状态及账号密码数据
                                                            SharedPreferences preferences = getSharedPreferences("status",Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            editor.putString("loginstatus", "1");
                                                            editor.putString("abc", DecryptMD5 .KL(username));
                                                            editor.putString("def", DecryptMD5.KL(password));
                                                            editor.putString("ClientID", token);
                                                            editor.apply();
                                                        }else{
                                                            //存储登录状态数据
                                                            SharedPreferences preferences = getSharedPreferences("status",Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            editor.putString("loginstatus", "0");
                                                            editor.putString("abc", "");
                                                            editor.putString("def", "");
                                                            editor.putString("ClientID", token);
                                                            editor.apply();
                                                        }

                                                    }else{
                                                        Message msgFailer = handler.obtainMessage(CHECK_ERROR);
                                                        handler.sendMessage(msgFailer);
                                                        return;
                                                    }
                                                }else{
                                                    Message msgFailer = handler.obtainMessage(CHECK_ERROR);
                                                    handler.sendMessage(msgFailer);
                                                    return;
                                                }
                                            }else{
                                                Message msgFailer = handler.obtainMessage(CHECK_ERROR);
                                                handler.sendMessage(msgFailer);
                                                return;
                                            }
                                        }
                                        //返回登录后的集合
                                        bd.putString("returnValue", returnCode);
                                        // The bundle carries the reply description to the SUCCESS
                                        // case, which toasts it and decides whether to navigate.
                                        Message msg = handler.obtainMessage(SUCCESS);
                                        msg.setData(bd);
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(CHECK_ERROR);
                                    }
                                }

                                @Override
                                public void onError(String result) {
                                }

                            });
                            try {
                                // An IOException here, like a JSONException from building the
                                // body, is only printed; the dialog then stays open until the
                                // timer posts TIME_OUT.
                                httpPost.Uploadpost(parameters, HttpUrl.url_user);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(LoginActivity.this, getString(R.string.PWDNull), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(LoginActivity.this, getString(R.string.IDNull), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mbtnRegister=(Button)findViewById(R.id.btn_register);
        mbtnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before leaving, as for forget password, so the register screen does not
                // trigger the warning.
                finish = true;
                Intent intent = new Intent(LoginActivity.this, RegisterPhoneActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Any pause without the flag set, such as another window covering this screen, shows the
        // warning. The flag is then cleared so the next pause is judged afresh.
        if (!finish) {
            Toast.makeText(getApplicationContext(), "您的登陆界面被覆盖，请确认登陆环境是否安全", Toast.LENGTH_SHORT).show();
        }
        finish = false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the flag before the default handling closes the activity, so that
        // pause shows no warning.
        if(keyCode==KeyEvent.KEYCODE_BACK){ //监听back 按钮被单击
            finish = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
