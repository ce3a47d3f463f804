// Stand-in for Play services Tasks' Task under its real name: g_2 plus the real-named members the code calls.
package com.google.android.gms.tasks;

import android.app.Activity;

import c.c.b.b.m.d_2;
import c.c.b.b.m.e_2;
import c.c.b.b.m.g_2;

import java.util.concurrent.Executor;

public abstract class Task<T> extends g_2<T> {

  public abstract Task<T> addOnSuccessListener(Activity activity, e_2<? super T> listener);

  public abstract Task<T> addOnSuccessListener(Executor executor, e_2<? super T> listener);

  public abstract Task<T> addOnFailureListener(Activity activity, d_2 listener);

  public abstract Task<T> addOnFailureListener(Executor executor, d_2 listener);

  public boolean isSuccessful() {
    return p();
  }

  public Exception getException() {
    return l();
  }

  public T getResult() {
    return m();
  }
}
