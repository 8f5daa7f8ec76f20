/* Stand-in for the Yixin SDK's BaseReq (the SDK is not served). */
package im.yixin.sdk.api;

public abstract class BaseReq {

	public String transaction;
}
