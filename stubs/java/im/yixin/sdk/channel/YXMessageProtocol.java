/* Stand-in for the Yixin SDK's YXMessageProtocol (the SDK is not served): the broadcast it came in. */
package im.yixin.sdk.channel;

import android.content.Intent;

public class YXMessageProtocol {

	public final Intent intent;

	public YXMessageProtocol(Intent intent) {
		this.intent = intent;
	}
}
