// Stand-in for Play services Tasks' OnSuccessListener under its real name (a c.c.b.b.m.e_2).
package com.google.android.gms.tasks;

import c.c.b.b.m.e_2;

public interface OnSuccessListener<T> extends e_2<T> {

  void onSuccess(T result);

  @Override
  default void b(T result) {
    onSuccess(result);
  }
}
