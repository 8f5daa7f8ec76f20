package com.igexin.push.f.b;

/**
 * Stand-in for the push SDK's task that its check timer (a) runs (not served): b() says whether it
 * is due, a() runs it, a(long) is told the time of that run.
 */
public interface d {

	boolean b();

	void a();

	void a(long time);
}
