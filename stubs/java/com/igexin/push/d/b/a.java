package com.igexin.push.d.b;

import com.igexin.push.core.g;

/**
 * Stand-in for the push SDK's connect task (not served): there is no push server here, so the run
 * only marks the connection up (g.o).
 */
public class a extends com.igexin.a.a.d.d {

	public a() {
		super(0);
	}

	@Override
	public void a_() {
		super.a_();
		g.o = true;
	}
}
