/*
 * Broadcast receiver for the Yixin SDK that supplies the app id it registers with and does nothing
 * after Yixin starts.
 */
package cn.sh.ideal.activity.aboutus;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

public class AppRegister extends YXAPIBaseBroadcastReceiver {
    @Override
    protected String getAppId() {
        return "YOUR_YIXIN_APP_ID";
    }

    @Override
    protected void onAfterYixinStart(YXMessageProtocol msg) {
    }
}
