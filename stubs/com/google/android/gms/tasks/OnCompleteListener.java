// Stand-in for Play services Tasks' OnCompleteListener under its real name (a c.c.b.b.m.c_2).
package com.google.android.gms.tasks;

import c.c.b.b.m.c_2;
import c.c.b.b.m.g_2;

public interface OnCompleteListener<T> extends c_2<T> {

  void onComplete(Task<T> task);

  @Override
  default void a(g_2<T> task) {
    onComplete((Task<T>) task);
  }
}
