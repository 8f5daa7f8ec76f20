/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (the SDK is not served): makes the IWXAPI that
 * hands a message to the WeChat app by an Intent.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

public class WXAPIFactory {

	public static final String PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			/** A text message goes to the WeChat app as ACTION_SEND with its text and scene. */
			@Override
			public boolean sendReq(BaseReq req) {
				// Other request types throw ClassCastException here, though the WeChat SDK sends
				// them too.
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				String text = send.message.mediaObject instanceof WXTextObject
						? ((WXTextObject) send.message.mediaObject).text : send.message.description;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, text).putExtra("scene", send.scene)
						.putExtra("transaction", send.transaction);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					context.startActivity(intent);
					return true;
				} catch (android.content.ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
