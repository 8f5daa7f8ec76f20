/* Stand-in for the Weibo SDK's BaseResponse (the SDK is not served): a share's result. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
