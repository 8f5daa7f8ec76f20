/*
 * Stand-in for the Yixin SDK's YXAPIFactory (the SDK is not served): makes the IYXAPI that hands a
 * message to the Yixin app by an Intent.
 */
package im.yixin.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class YXAPIFactory {

	public static final String PACKAGE = "im.yixin";

	public static IYXAPI createYXAPI(final Context context, String appId) {
		return new IYXAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			/** A text message goes to the Yixin app as ACTION_SEND with its text and scene. */
			@Override
			public boolean sendRequest(BaseReq req) {
				SendMessageToYX.Req send = (SendMessageToYX.Req) req;
				String text = send.message.messageData instanceof YXTextMessageData
						? ((YXTextMessageData) send.message.messageData).text : send.message.description;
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
