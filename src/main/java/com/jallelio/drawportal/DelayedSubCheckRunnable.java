/*
 * Runs the delayed re-check posted by SubCheckCallback. It passes that callback's setting name,
 * SKU and user id to checkPurchase and shows the main_101 string message only if the check returns
 * false.
 */
package com.jallelio.drawportal;

public class DelayedSubCheckRunnable implements Runnable {

  public final SubCheckCallback subCheckCallback;

  public DelayedSubCheckRunnable(SubCheckCallback activityReference) {
    this.subCheckCallback = activityReference;
  }

  @Override
  public void run () {

    if (!subCheckCallback.activity.firebaseService.checkPurchase(subCheckCallback.settingName, subCheckCallback.sku, subCheckCallback.userId)) {
      subCheckCallback.activity.showMessage(subCheckCallback.activity.getString(R.string.main_101));
    }
  }

}
