/* Stand-in for the Weibo SDK's IWeiboShareAPI (the SDK is not served): the two calls the app makes. */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
