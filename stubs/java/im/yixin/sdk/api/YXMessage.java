/* Stand-in for the Yixin SDK's YXMessage (the SDK is not served). */
package im.yixin.sdk.api;

public class YXMessage {

	public interface YXMessageData {
	}

	public YXMessageData messageData;
	public String description;
}
