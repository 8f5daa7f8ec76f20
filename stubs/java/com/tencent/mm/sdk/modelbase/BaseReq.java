/* Stand-in for the old WeChat SDK's BaseReq (the SDK is not served). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
