/*
 * Bottom popup panel that shares a fixed text through the WeChat and Yixin SDKs or through the SMS
 * app. The constructor creates and registers both SDK clients with their app IDs, then inflates
 * the layout and wires each button to onClick, which switches on the view ID. Targets that need a
 * network call checkNet first. With no connection a toast is shown and the click returns early,
 * leaving the board open; every other handled click ends with dismiss.
 */
package cn.sh.ideal.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.util.StaticMethod;

import com.sina.weibo.sdk.api.TextObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;

/**
 * 自定义分享面板：微信、易信、短信
 */
public class CustomShareBoard extends PopupWindow implements OnClickListener {
	private Activity activity;
	/**
	 * These app IDs are passed to the SDK factories and to registerApp when the board is built.
	 */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";		//微信开发者ID
	public static final String XINLANG_APP_ID = "YOUR_XINLANG_APP_ID";					//新浪开发者ID
	public static final String YIXIN_APP_ID = "YOUR_YIXIN_APP_ID";  //易信开发者ID

	private IWXAPI weixinApi;
	private IYXAPI yixinApi;

	/**
	 * smsShare is the body prefilled into the SMS app, while otherShare is the text sent through
	 * both SDKs.
	 */
	private String smsShare = "上海12345市民服务热线客户端，可随时随地图文反映您的问题，实时查询办理过程和结果，苹果手机请访问: http://dwz.cn/XzO21 ;安卓手机请访问: http://dwz.cn/XzNxk 免费下载客户端。";
	private String otherShare = "市民至上，倾心服务，上海12345市民服务热线客户端,可随时随地图文反映您的问题，可实时查询办理过程和结果，参与在线评价。苹果手机请访问:http://dwz.cn/XzO21 ;安卓手机请访问:http://dwz.cn/XzNxk  免费下载客户端。";

	@SuppressWarnings("deprecation")
	public CustomShareBoard(Activity context) {
		super(context);
		this.activity = context;

		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, true);
		weixinApi.registerApp(WEIXIN_APP_ID);

		yixinApi = YXAPIFactory.createYXAPI(context, YIXIN_APP_ID);
		yixinApi.registerApp();

		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_board,
				null);
		view.findViewById(R.id.wechat).setOnClickListener(this); // 微信好友
		view.findViewById(R.id.wechat_circle).setOnClickListener(this); // 微信朋友圈
		view.findViewById(R.id.sms).setOnClickListener(this); // 短信
		view.findViewById(R.id.yixin).setOnClickListener(this); // 易信
		view.findViewById(R.id.yixin_pengyou).setOnClickListener(this); // 易信朋友圈
		view.findViewById(R.id.tenxun).setOnClickListener(this); // 腾讯微博
		view.findViewById(R.id.btn_cancel).setOnClickListener(this); // 取消

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A non-null background lets the focusable popup close on a touch outside it or on the
		// back key.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);

		this.setAnimationStyle(R.style.AnimBottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel does nothing but fall through to dismiss.
		case R.id.btn_cancel:
			break;
		case R.id.wechat:
			// Returning here skips dismiss, so the board stays up after the no-network toast.
			if (!checkNet()) {
				return;
			}
			wechat(false);
			break;
		case R.id.wechat_circle:
			if (!checkNet()) {
				return;
			}
			wechat(true);
			break;
		case R.id.sms:
			sendSms(smsShare);
			break;
		case R.id.yixin:
			if (!checkNet()) {
				return;
			}
			yiXin(false);
			break;
		case R.id.yixin_pengyou:
			if (!checkNet()) {
				return;
			}
			yiXin(true);
			break;
		case R.id.tenxun:
			if (!checkNet()) {
				return;
			}

			break;
		}

		this.dismiss();
	}

	private Boolean checkNet() {
		if (!StaticMethod.isNetWork(activity)) {
			Toast.makeText(activity, activity.getResources().getString(R.string.check_net),
					Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = otherShare;
		return textObject;
	}

	/**
	 * When isfirend is true the message goes to the timeline scene, otherwise to a chat session;
	 * the same text fills both the text object and the description.
	 */
	private void wechat(boolean isfirend) {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = otherShare;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = otherShare;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		if (isfirend) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		weixinApi.sendReq(req);
	}

	private void sendSms(String sms) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", sms);
		// Setting the type this way on ACTION_VIEW opens the default messaging app with the body
		// prefilled.
		intent.setType("vnd.android-dir/mms-sms");
		// If no activity handles the intent, the exception is caught and a short toast is shown
		// instead.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未找到短信应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the same message shape as wechat; isfirend selects the timeline scene, otherwise a
	 * chat session.
	 */
	private void yiXin(Boolean isfirend) {
		YXTextMessageData textObj = new YXTextMessageData();
		textObj.text = otherShare;

		YXMessage msg = new YXMessage();
		msg.messageData = textObj;
		msg.description = otherShare;

		SendMessageToYX.Req req = new SendMessageToYX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = isfirend ? SendMessageToYX.Req.YXSceneTimeline
				: SendMessageToYX.Req.YXSceneSession; // SendMessageToYX.Req.YXSceneSession
														// 表示聊天分享
		yixinApi.sendRequest(req);
	}

	/**
	 * 构造唯一标识一个分享请求的transaction字符串
	 */
	private String buildTransaction(String type) {
		// Appends the current time in ms to the type, so "text" at time 1000 gives "text1000"; a
		// null type gives just the time.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
