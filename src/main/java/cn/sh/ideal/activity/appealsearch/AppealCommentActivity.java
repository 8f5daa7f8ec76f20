/*
 * Lets the user rate a handled appeal on five criteria and submit the ratings. The appeal's wpid
 * and two contact-window days come from the launching Intent. Tapping a criterion records which
 * one in clickType and opens an action sheet. onOtherButtonClick uses clickType to turn the chosen
 * index into a label and a server code. posthttp sends every code, leaving unchosen ones as "",
 * and starts a 20-second Timer. The main-thread Handler then toasts the server's reply or a
 * timeout hint. When the reply equals the addOrder string, it finishes with RESULT_OK.
 */
package cn.sh.ideal.activity.appealsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.model.ActionSheetShort;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.view.MyLoading;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AppealCommentActivity
 * @Description: 诉求评价
 */
public class AppealCommentActivity extends FragmentActivity implements
		View.OnClickListener, ActionSheetShort.ActionSheetShortListener {

	// 返回
	private ImageView mBack;

	// 返回数据
	private String returnCode;

	// 服务器响应数据
	private Handler handler;

	// 服务器请求状态
	private final static int SUCCESS = 1;

	// 超时
	private final static int TIME_OUT = 0;

	// 超时时间
	private final static int TIME_LIMIT = 20000;

	// 加载框
	private Context mContext;

	// 定时器
	private Timer timer;
	
	/**
	 * Read from the application object at submit time, not at creation.
	 */
	private String userid;
	
	/**
	 * Appeal id from the Intent, sent unchanged as wpid.
	 */
	private String wpid;
	

	// 是否联系控件
	private TextView mtvContact;
	// 处理速度控件
	private TextView mtvEffect;
	// 处理结果控件
	private TextView mtvResult;
	// 是否解决控件
	private TextView mtvSolve;
	// 处理态度控件
	private TextView mtvAttitude;
	// 提交按钮
	private Button mbtnSubmit;

	// 是否联系
	private String contact;
	// 处理态度
	private String attitude; 
	/**
	 * Every criterion code starts as "", so any criterion the user never picks is submitted as an
	 * empty string.
	 */
	private String attitudeId = "";
	// 处理速度
	private String effect;
	private String effectId = "";
	// 处理结果
	private String result;
	private String resultId = "";
	// 是否解决
	private String solve;
	private String solveId = "";
	// 评价
	private String comment;

	// Intent
	private Intent intent;
	// 全局变量
	private HotlineApplication app;

	// 是否联系:联系用户是、否
	private String[] isContact;

	// 是否解决
	private String[] isSolve;

	// 满意
	private String[] satisfy;

	// 点击类型
	private int clickType;

	private String[] satisfyId;
	
	private String contactId = "";
	
	private TextView tvCom;
	
	private String sendDay = "";
	 
	private String nextWorkDay = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appeal_comment);
		mContext = this;
		app = (HotlineApplication) getApplication();
		// Codes line up by position with the satisfy labels but are not sequential. For example,
		// the third option (index 2) sends "5" and the fourth sends "3".
		satisfyId = new String[] { "1", "2", "5", "3", "4" };
		satisfy = getResources().getStringArray(R.array.manyi);
		isSolve = getResources().getStringArray(R.array.isSolve);
		isContact = getResources().getStringArray(R.array.IsOrNot);

		try {
			
			//  跳转，获取诉求的wpid 用来处理信件   索引
			intent = getIntent();
			// The three extras are read together; if reading them throws, the activity finishes.
			wpid = intent.getStringExtra("wpid");
			sendDay = intent.getStringExtra("sendDay");
			nextWorkDay = intent.getStringExtra("nextWorkDay");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		
		tvCom = (TextView) findViewById(R.id.tv_com);
		
		// If either day is empty or the literal text "null", a fixed one-working-day explanation
		// is shown. Otherwise the text names the sendDay~nextWorkDay window.
		if (sendDay.equals("") || sendDay.equals("null") || nextWorkDay.equals("null") || nextWorkDay.equals("")) {
			tvCom.setText("（先行联系是指：您的诉求转派到承办部门后，承办部门是否在1个工作日内联系您）");
			
		}else {
			tvCom.setText("先行联系是指：您的诉求转派到承办部门后，管理部门是否在（" + sendDay + "~" + nextWorkDay +"）之间内联系您");
		}
		


		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// SUCCESS is 1 here, unlike VersionInfoActivity, so senders must set what
				// explicitly, as obtainMessage does.
				case SUCCESS:
					Bundle bundle4 = msg.getData();
					String returnValue = bundle4.getString("returnValue");
					// Stops the pending TIME_OUT task so no timeout toast follows a handled reply.
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(AppealCommentActivity.this, returnValue,Toast.LENGTH_SHORT).show();
					// Only a reply equal to the addOrder string returns RESULT_OK with the
					// original Intent and closes the screen. Any other reply is toasted and the
					// user stays on the form.
					if (getString(R.string.addOrder).equals(returnValue)) {
						setResult(RESULT_OK, intent);
						finish();
					}
					break;

				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(AppealCommentActivity.this,getString(R.string.check_net), Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Views are wired after the handler exists, because the submit button's path sends
		// messages to it.
		initView();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化界面
	 */
	private void initView() {

		// 返回
		mBack = (ImageView) findViewById(R.id.btn_appeal_comment_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppealCommentActivity.this.finish();
			}
		});

		// 是否联系
		mtvContact = (TextView) findViewById(R.id.appeal_comment_contact);
		mtvContact.setOnClickListener(this);

		// 是否解决
		mtvSolve = (TextView) findViewById(R.id.appeal_comment_solve);
		mtvSolve.setOnClickListener(this);

		// 处理速度
		mtvEffect = (TextView) findViewById(R.id.appeal_comment_effect);
		mtvEffect.setOnClickListener(this);

		// 处理结果
		mtvResult = (TextView) findViewById(R.id.appeal_comment_result);
		mtvResult.setOnClickListener(this);

		// 处理态度
		mtvAttitude = (TextView) findViewById(R.id.appeal_comment_attitude);
		mtvAttitude.setOnClickListener(this);

		// 评价提交

		mbtnSubmit = (Button) findViewById(R.id.btn_appeal_comment_submit);
		mbtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Submits whatever has been chosen so far; no criterion is required.
				posthttp();
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.appeal_comment_contact:
			// The sheet callback reports only an index, so clickType must be set before the sheet
			// opens to say which criterion the index belongs to.
			clickType = 1;
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheetShort();
			break;
		case R.id.appeal_comment_solve:
			clickType = 2;
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheetShort();
			break;
		case R.id.appeal_comment_effect:
			clickType = 3;
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheetShort();
			break;
		case R.id.appeal_comment_result:
			clickType = 4;
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheetShort();
			break;

		case R.id.appeal_comment_attitude:
			clickType = 5;
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheetShort();
			break;
		}
	}

	// 设置 点击显示的操作表类型form
	private void showActionSheetShort() {
		// Speed, result and attitude (3, 4, 5) share the satisfaction list; 2 uses isSolve; any
		// other value, in practice 1, uses isContact.
		if (clickType == 3 || clickType == 4 || clickType == 5) {
			ActionSheetShort.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(getString(R.string.cancel))
					.setOtherButtonTitles(satisfy)
					.setCancelableOnTouchOutside(true).setListener(this).show();
		} else {
			if (clickType == 2) {
				ActionSheetShort
						.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle(getString(R.string.cancel))
						.setOtherButtonTitles(isSolve)
						.setCancelableOnTouchOutside(true).setListener(this)
						.show();
			} else {
				ActionSheetShort
						.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle(getString(R.string.cancel))
						.setOtherButtonTitles(isContact)
						.setCancelableOnTouchOutside(true).setListener(this)
						.show();
			}
		}

	}

	/**
	 * @Title: posthttp
	 * @Description: post 请求提交评价
	 * @return void 返回类型
	 */
	protected void posthttp() {

		try {

			userid = app.getUserid();
			// psAdvise is therefore always sent empty.
			comment = "";

			// 网络请求时加载进度条
			MyLoading.getLoadingDialog(mContext).show();
			// A new Timer per submit; the handler cancels whichever one was stored last.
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

			/**
			 * 封装请求json 参数
			 */

			JSONObject obj = new JSONObject();
			obj.put("callMethod", "addSatisfy");
			obj.put("userid", userid);
			obj.put("wpid", wpid);
			// Server field names differ from the UI: contact goes as isDeptLinkFirst, effect as
			// dealSpeed, result as dealResult, attitude as dealAttitude.
			obj.put("isDeptLinkFirst", contactId);
			obj.put("isSolve", solveId);
			obj.put("dealResult", resultId);
			obj.put("dealSpeed", effectId);
			obj.put("dealAttitude", attitudeId);
			obj.put("psAdvise", comment);
			obj.put("relSource", "2");

			HttpPostNoFile httpPostNoFile = new HttpPostNoFile(
					new HttpPostNoFile.PostListener() {

						@Override
						public void onSuccess(String success) {
							JSONObject decrypt = null;

							try {
								decrypt = new Decrypt(success).result();
								returnCode = decrypt.getString("returnDesc");
								Bundle bundle2 = new Bundle();
								bundle2.putString("returnValue", returnCode);
								// obtainMessage sets what to SUCCESS (1), which the handler needs
								// to tell a reply apart from TIME_OUT (0).
								Message msg = handler
										.obtainMessage(AppealCommentActivity.SUCCESS);// 服务器响应 handler
								msg.setData(bundle2);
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
				httpPostNoFile.Uploadpost(obj, HttpUrl.url_satisfy);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDismiss(ActionSheetShort actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheetShort actionSheet, int index) {

		// index is the position in the list that showActionSheetShort showed for the same
		// clickType.
		switch (clickType) {
		case 1:
			contact = isContact[index];
			// Code is position plus one: index 0 sends "1" and index 2 sends "3".
			contactId = new String[]{"1", "2", "3"}[index];
			mtvContact.setText(contact);
			break;
		case 2:
			solve = isSolve[index];
			// Same position-plus-one rule over five entries: index 4 sends "5".
			solveId = new String[]{"1", "2", "3", "4", "5"}[index];
			mtvSolve.setText(solve);
			break;
		case 3:
			effect = satisfy[index];
			effectId = satisfyId[index];
			mtvEffect.setText(effect);

			break;
		case 4:
			result = satisfy[index];
			resultId = satisfyId[index];
			mtvResult.setText(result);
			break;
		case 5:
			attitude = satisfy[index];
			attitudeId = satisfyId[index];
			mtvAttitude.setText(attitude);

			break;
		}
	}
}
