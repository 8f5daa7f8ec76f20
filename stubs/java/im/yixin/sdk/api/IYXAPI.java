/* Stand-in for the Yixin SDK's IYXAPI (the SDK is not served): the two calls the app makes. */
package im.yixin.sdk.api;

public interface IYXAPI {

	boolean registerApp();

	boolean sendRequest(BaseReq req);
}
