// Stand-in for Play services Tasks' SuccessContinuation (the code never names it; g_2.q/r take it).
package com.google.android.gms.tasks;

import c.c.b.b.m.g_2;

public interface SuccessContinuation<T, R> {
  g_2<R> then(T result) throws Exception;
}
