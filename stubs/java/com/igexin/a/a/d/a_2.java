package com.igexin.a.a.d;

/**
 * Stand-in for the push SDK's (not served) base of what its dispatcher runs: request handlers
 * (com.igexin.push.f.a.b) and, through d, tasks.
 */
public abstract class a_2 {

	/** Runs on the dispatcher's thread when its turn comes; a handler has nothing more to do here. */
	public void a_() {
	}
}
