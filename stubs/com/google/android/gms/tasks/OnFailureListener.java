// Stand-in for Play services Tasks' OnFailureListener under its real name (a c.c.b.b.m.d_2).
package com.google.android.gms.tasks;

import c.c.b.b.m.d_2;

public interface OnFailureListener extends d_2 {

  void onFailure(Exception e);

  @Override
  default void c(Exception e) {
    onFailure(e);
  }
}
