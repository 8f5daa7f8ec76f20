/*
 * Stand-in for the Weibo SDK's WeiboShareSDK (the SDK is not served): makes the IWeiboShareAPI,
 * which reads a share response (error code and message) from the Intent it is given.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			/** false when the Intent holds no response; else the handler gets it. */
			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra(WBConstants.Response.ERRCODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(WBConstants.Response.ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
				response.errMsg = intent.getStringExtra(WBConstants.Response.ERRMSG);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
