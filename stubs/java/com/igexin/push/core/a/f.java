package com.igexin.push.core.a;

/**
 * Stand-in for the push SDK's core action manager (not served), with what its timers call.
 */
public class f {

	private static f instance;

	public static synchronized f a() {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	/** Brings the SDK's state up to date before a timer's run: the stand-in has none to update. */
	public void C() {
	}

	/** Whether the screen is locked at that time: the stand-in has no screen, so never. */
	public boolean a(long time) {
		return false;
	}

	/** Whether the connection is to be kept alive: always. */
	public boolean n() {
		return true;
	}
}
