package com.jallelio.drawportal;

import android.view.Gravity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Finishes a successful AuthUI account deletion: it logs the deleted uid, calls doLogin when the
 * runnable's relogin flag is set, then shows the signed-out message centred with duration 0.
 * Unlike the failure path, it makes no separate Firebase sign-out call.
 */
public class DeleteAccountSuccessListener implements OnSuccessListener {

  public final DeleteAccountRunnable deleteRunnable;

  public DeleteAccountSuccessListener(@NonNull DeleteAccountRunnable deleteRunnable) {
    this.deleteRunnable = deleteRunnable;
  }

  @Override
  public void onSuccess (Object o) {

    deleteRunnable.activity.logger.log("AuthUI deleted account: " + deleteRunnable.uid);
    if (deleteRunnable.relogin) deleteRunnable.activity.doLogin();
    deleteRunnable.activity.saveImage(deleteRunnable.activity.getString(R.string.signedout), Gravity.CENTER, 0);
  }
}
