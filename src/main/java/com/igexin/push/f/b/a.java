/*
 * Singleton timer task, first due one minute after creation. Each run calls C(), runs every
 * registered task whose b() is true and stamps it with the current time. It then reschedules
 * itself six minutes ahead and passes itself to com.igexin.a.a.b.d.c().a(...).
 */
package com.igexin.push.f.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class a extends f {

  private List<d> tasks;

  private static a instance;

  private a() {
    super(1 * 60 * 1000);
    A = true;
    tasks = new ArrayList<>();
  }

  public static a g() {
    if (instance == null) {
      instance = new a();
    }

    return instance;
  }

  private void h() {
    a(6 * 60 * 1000, TimeUnit.MILLISECONDS);
  }

  @Override
  protected void a() {
    com.igexin.push.core.a.f.a().C();

    for (d task : tasks) {
      if (task.b()) {
        task.a();
        task.a(System.currentTimeMillis());
      }
    }

    h();
    com.igexin.a.a.b.d.c().a(this);
  }

  public boolean a(d task) {
    // contains uses equals, so an already registered task is not added again and false is
    // returned.
    if (tasks != null && !tasks.contains(task)) {
      return tasks.add(task);
    }

    return false;
  }

  @Override
  public int b() {
    return 0;
  }

}
