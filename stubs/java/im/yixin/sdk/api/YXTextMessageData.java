/* Stand-in for the Yixin SDK's YXTextMessageData (the SDK is not served). */
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {

	public String text;
}
