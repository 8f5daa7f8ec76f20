package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push SDK's PushManager (the SDK is not served). It keeps what the app reads of
 * it: a client id, made once after initialize and kept in preferences, and the push switch; and
 * initialize starts the SDK's timers (com.igexin.push.f.b) on its dispatcher.
 */
public class PushManager {

	private static final String PREFS = "push_stand_in";
	private static PushManager instance;
	private boolean initialized;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		initialized = true;
		com.igexin.a.a.b.d.c().a(com.igexin.push.f.b.a.g());
		com.igexin.a.a.b.d.c().a(com.igexin.push.f.b.e.g());
		com.igexin.a.a.b.d.c().d();
	}

	/**
	 * null until initialize has been called, as with the SDK before it has registered.
	 */
	public String getClientid(Context context) {
		if (!initialized) {
			return null;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("clientid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", id).commit();
		}
		return id;
	}

	public void turnOnPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("pushOn", true).commit();
	}
}
