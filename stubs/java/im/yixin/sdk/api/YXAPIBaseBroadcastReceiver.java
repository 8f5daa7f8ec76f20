/*
 * Stand-in for the Yixin SDK's YXAPIBaseBroadcastReceiver (the SDK is not served): on the Yixin
 * app's start broadcast (the manifest's im.yixin.sdk.api.Intent.ACTION_YIXIN_START, this stand-in's
 * name for it) it registers the app's id and calls onAfterYixinStart.
 */
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

	protected abstract String getAppId();

	protected abstract void onAfterYixinStart(YXMessageProtocol msg);

	@Override
	public void onReceive(Context context, Intent intent) {
		YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
		onAfterYixinStart(new YXMessageProtocol(intent));
	}
}
