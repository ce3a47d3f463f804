/*
 * Handles a failed AuthUI account deletion started by DeleteAccountRunnable. It logs the error and
 * records an AuthUIDeleteAccntException, signs out of Firebase, optionally starts a new login, and
 * finally shows the signed-out message centred. The runnable supplies the activity, uid and
 * relogin flag.
 */
package com.jallelio.drawportal;

import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class DeleteAccountFailureListener implements OnFailureListener {

  public final DeleteAccountRunnable deleteRunnable;

  public DeleteAccountFailureListener(@NonNull DeleteAccountRunnable deleteRunnable) {
    this.deleteRunnable = deleteRunnable;
  }

  @Override
  public void onFailure (@NonNull Exception e) {
    Log.e("AUTHUI", "FAILED TO DELETE ACCNT "+e);
    deleteRunnable.activity.logger.log("AuthUI failed to delete account: "+deleteRunnable.uid+" "+e);
    deleteRunnable.activity.logger.recordException(new Utils.AuthUIDeleteAccntException("AuthUI failed to delete anon account."));

    // Sign-out runs before the optional doLogin, so any new login starts from a signed-out session
    // even though the account still exists.
    MainActivity.signOutFirebase(deleteRunnable.activity);
    if (deleteRunnable.relogin) deleteRunnable.activity.doLogin();

    deleteRunnable.activity.saveImage(deleteRunnable.activity.getString(R.string.signedout), Gravity.CENTER, 0);
  }
}
