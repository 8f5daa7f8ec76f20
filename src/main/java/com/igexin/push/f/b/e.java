/*
 * Singleton timer task, first due one hour after creation. Each run calls C(), then checks that
 * k_2, l and m_2 in g are true, o is false, a(now) is false and n() is true. When all hold, it
 * submits a new com.igexin.push.d.b.a if connect type d() is 0, and sets its next run 30 minutes
 * ahead instead of 60. h() reschedules it by f().c() milliseconds.
 */
package com.igexin.push.f.b;

import com.igexin.push.a.j;
import com.igexin.push.core.g;

import java.util.concurrent.TimeUnit;

public class e extends f {

  private static e instance;

  private static final String a = j.a;

  private e() {
    super(1 * 60 * 60 * 1000);
    A = true;
  }

  public static e g() {
    if (instance == null) {
      instance = new e();
    }

    return instance;
  }

  @Override
  protected void a() {
    com.igexin.push.core.a.f.a().C();

    long interval = 60 * 60 * 1000;
    boolean isScreenLock = com.igexin.push.core.a.f.a().a(System.currentTimeMillis());
    boolean isKeepAlive = com.igexin.push.core.a.f.a().n();
    if (g.k_2 && g.l && g.m_2 && !g.o && !isScreenLock
    && isKeepAlive) {
      int connectType = com.igexin.push.core.f.a().h().d();
      if (connectType == 0) {
        com.igexin.a.a.b.d.c().a(new com.igexin.push.d.b.a());
        com.igexin.a.a.b.d.c().d();
      }
      interval = 30 * 60 * 1000;
    }

    a(interval, TimeUnit.MILLISECONDS);
  }

  @Override
  public void d() {

  }

  @Override
  public final int b() {
    return -2147483641;
  }

  public void h() {
    a(com.igexin.push.core.f.a().f().c(), TimeUnit.MILLISECONDS);
  }
}
