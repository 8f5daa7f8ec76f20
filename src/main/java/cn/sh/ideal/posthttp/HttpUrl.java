/*
 * Collects endpoint addresses, each built by appending a path to SERVER.
 */
package cn.sh.ideal.posthttp;

/**
 * 服务端接口地址，全部基于 SERVER 这一个设置（指向本机）
 */
public class HttpUrl {

	/**
	 * The other fields are computed once when the class initializes, so they follow this value;
	 * being non-final, each can still be reassigned at run time, which changes only that one
	 * address.
	 */
	public static final String SERVER = "http://localhost:8686/hotline/";

	public static String url_user = SERVER + "user";
	public static String url_rpinfo = SERVER + "rpinfo";
	public static String url_system = SERVER + "system";
	public static String url_receipt = SERVER + "receipt";
	public static String url_satisfy = SERVER + "satisfy";
	public static String url_annexStream = SERVER + "annexStream";
	public static String url_post_column = SERVER + "postColumn";
	public static String url_appealpublic = SERVER + "appealPublic";
	public static String url_goldenideaservice = SERVER + "goldenIdea";
	public static String url_complainservice = SERVER + "complain";
	// 后接 "android&sign=" + 加密参数
	public static String url_complainserviceh5 = SERVER + "complainH5?source=";
	public static String url_cms = SERVER + "cms";
	public static String url_imgs = SERVER + "imgs";
	public static String url_dailybroadcastservice = SERVER + "dailyBroadcast";
	// 点点通
	public static String url_ddt = SERVER + "ddt";
}
