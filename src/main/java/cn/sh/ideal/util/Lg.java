/*
 * Static logging helpers that pass messages to Android's Log only while the shared isDebug flag is
 * true, using the fixed TAG unless a tag is given. The stack-trace helpers build their text from a
 * new Throwable and send it through e, so the same flag silences them too.
 */
package cn.sh.ideal.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class Lg {
	/**
	 * Throwing here means the class is only used through its static members, even if the
	 * constructor is reached by reflection.
	 */
	private Lg() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Defaults to false, so nothing is logged until a caller sets it to true.
	 */
	public static boolean isDebug;// 是否需要打印bug
	public static final String TAG = "tag";
	
	public static void getClass(Context context){
		if(isDebug) Lg.e("-------当前执行类-------"+context.getClass());
		
	}

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}
	
	/**
	 * The message is prefixed with the runtime class of context, and context is only dereferenced
	 * when isDebug is true.
	 */
	public static void e(Context context ,String msg) {
		if (isDebug)
			Log.e(TAG, context.getClass()+"-------"+msg);
	}

	public static void v(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}


	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}
	
	String app_e = "APP_E_KEY_PLACEHOLDER";
	
	
	String app_private = "APP_PRIVATE_KEY_PLACEHOLDER";
	
	String platprivatekey = "PLAT_PRIVATE_KEY_PLACEHOLDER";

	public static void getMethod(){
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		// Index 0 is getMethod itself, so every frame from here up to the thread's entry point is
		// logged, each as two lines.
		for (int i = 0; i < stackTrace.length; i++) {
			StackTraceElement stackTraceElement = stackTrace[i];
			e( stackTraceElement.getClassName() + "."
					+ stackTraceElement.getMethodName() + "(...)");
			e(i+"--"+stackTraceElement.getMethodName()+"--"+stackTraceElement.getFileName()+"--"+stackTraceElement.getLineNumber());
		}
	}

	/**
	 * 获得当前运行的类名 、方法名、行数
	 * */
	public static void getMethodInfo(String str){
		if(Lg.isDebug){
			StringBuffer sb=new StringBuffer();
			StackTraceElement[] s=new Throwable().getStackTrace();
			// s[0] is this method, so s[1] is its caller; called from an onCreate, for example, it
			// reports that method's class, name and line.
			sb.append("类名:---- "+s[1].getClassName()+"; 方法名:--- "+s[1].getMethodName()+"; 行数:--- "+s[1].getLineNumber());
			if(!TextUtils.isEmpty(str)){
				sb.append("--" + "log----" + str);
			}
			e(sb.toString());
		}
	}


}
