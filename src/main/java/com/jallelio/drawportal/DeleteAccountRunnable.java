/*
 * Deletes the current AuthUI account for the activity and routes the outcome to
 * DeleteAccountSuccessListener or DeleteAccountFailureListener. Each listener reads the activity,
 * uid and relogin flag back from this runnable.
 */
package com.jallelio.drawportal;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.Task;

public class DeleteAccountRunnable implements Runnable {

  public final MainActivity activity;
  /**
   * Used only in the listeners' log messages.
   */
  public final String uid;
  /**
   * When true, both listeners call doLogin after the deletion attempt, whatever the outcome.
   */
  public final boolean relogin;

  public DeleteAccountRunnable(MainActivity activity, String uid, boolean relogin) {
    this.activity = activity;
    this.uid = uid;
    this.relogin = relogin;
  }

  @Override
  public void run () {

    Task<Void> result = AuthUI.getInstance()
        .delete(activity);
    result.addOnSuccessListener(c.c.b.b.m.i.a, new DeleteAccountSuccessListener(this));
    result.addOnFailureListener(c.c.b.b.m.i.a, new DeleteAccountFailureListener(this));
  }
}
