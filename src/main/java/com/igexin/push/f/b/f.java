package com.igexin.push.f.b;

import java.util.concurrent.TimeUnit;

/**
 * Base for delayed tasks; a_ runs the subclass work in a.
 */
public abstract class f extends com.igexin.a.a.d.d {

    long c_3;

    public f(long expire) {
        this(0, expire);
    }

    /**
     * With a positive start time the delay counts from it: start = now - 10000 with expire 60000
     * gives 50000.
     */
    public f(long start, long expire) {
        super(5);
        if (start > 0)
            expire += start - System.currentTimeMillis();
        c_3 = expire;
        a(expire, TimeUnit.MILLISECONDS);
    }

    protected abstract void a();

    @Override
    protected void e() {

    }

    @Override
    public final void a_() {
        super.a_();
        a();
    }
}
