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
     * A positive uum is taken as a start time, so the delay counts from it: uum = now - 10000 with
     * expire 60000 gives 50000.
     */
    public f(long uum, long expire) {
        super(5);
        if (uum > 0)
            expire += uum - System.currentTimeMillis();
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
