package com.igexin.a.a.d;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the push SDK's task base (not served): a task the dispatcher (com.igexin.a.a.b.d)
 * runs after its delay; with A set it is run again after each run, at the delay then set, until z
 * (stopped) is set.
 */
public abstract class d extends a_2 {

	public boolean z;
	public boolean A;
	/** the delay set by a(long, TimeUnit), in ms */
	public long delay;

	/** One worker thread runs the tasks in their order, so the priority is not used here. */
	public d(int priority) {
	}

	/** the task's priority class */
	public int b() {
		return 0;
	}

	public void c() {
	}

	/** Stops the task. */
	public void d() {
		z = true;
	}

	protected void e() {
	}

	public void f() {
	}

	public void a(long time, TimeUnit unit) {
		delay = unit.toMillis(time);
	}
}
