// Stand-in for FirebaseUI Auth's AuthUI under its real name: e_2 plus the real-named members the code calls.
package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import app.resources.color.e_2;
import c.c.b.b.m.d0;
import c.c.e.m.a0.t0;

public class AuthUI extends e_2 {

  private static AuthUI instance;

  private AuthUI() {
  }

  public static synchronized AuthUI getInstance() {
    if (instance == null) {
      instance = new AuthUI();
    }
    return instance;
  }

  /** Deletes the signed-in user from the store, which signs it out. */
  public Task<Void> delete(Context context) {
    d0<Void> task = new d0<>();
    FirebaseAuth auth = FirebaseAuth.getInstance();
    if (auth.f == null) {
      task.setException(new FirebaseUiException("No currently signed in user."));
    } else {
      auth.delete((t0) auth.f);
      task.t(null);
    }
    return task;
  }
}
