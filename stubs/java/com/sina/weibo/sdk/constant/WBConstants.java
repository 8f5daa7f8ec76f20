/* Stand-in for the Weibo SDK's WBConstants (the SDK is not served): result codes and extras' names. */
package com.sina.weibo.sdk.constant;

public interface WBConstants {

	interface ErrorCode {
		int ERR_OK = 0;
		int ERR_CANCEL = 1;
		int ERR_FAIL = 2;
	}

	interface Response {
		String ERRCODE = "_weibo_resp_errcode";
		String ERRMSG = "_weibo_resp_errstr";
	}
}
