/*
 * Holds fixed string keys for a channel id, titles, a web view URL and a flag.
 */
package cn.sh.ideal.comm;

public class Config {
	public static final String channelId="CHANNEL_ID";
	public static final String TITLE="title";
	public static final String WEBVIEW_TITLE="webview_title";
	public static final String WEBVIEW_URL="webview_url";
	public static final String IS_IDEAL="is_ideal";

}
