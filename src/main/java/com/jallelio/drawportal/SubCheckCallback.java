/*
 * Handles the result of a server-side subscription check. On failure it logs the
 * FirebaseFunctionsException code and details (or the plain exception), records a
 * PurchaseFunctionException, shows main_99 and saves the SKU under settingName. On success it
 * cancels any current toast, shows main_100 centred, and posts a DelayedSubCheckRunnable on the
 * activity handler. That runnable repeats checkPurchase with these same fields after delayMs.
 */
package com.jallelio.drawportal;

import android.view.Gravity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctionsException;

public class SubCheckCallback implements OnCompleteListener<String> {

  public final MainActivity activity;
  public final String sku, settingName;
  public final String userId;
  /**
   * Delay in milliseconds before the follow-up check; it is read only when the task succeeds.
   */
  public final long delayMs;

  public SubCheckCallback(MainActivity activity, String sku, String settingName, String userId, long delayMs) {
    this.activity = activity;
    this.sku = sku;
    this.settingName = settingName;
    this.userId = userId;
    this.delayMs = delayMs;
  }

  @Override
  public void
  onComplete(@NonNull Task<String> task) {
    if (!task.isSuccessful()) {
      Exception e = task.getException();
      // Any non-FirebaseFunctionsException failure, including a null exception, is logged without
      // a code or details.
      if (e instanceof FirebaseFunctionsException) {
        FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
        FirebaseFunctionsException.Code code = ffe.getCode();
        Object details = ffe.getDetails();
        activity.logger.log("Main - PurchaseUpdates - checkSub "+sku+" exception: "+code+" "+details);
      } else {
        activity.logger.log("Main - PurchaseUpdates - checkSub "+sku+" unknown exception: "+e);
      }
      activity.logger.recordException(new Utils.PurchaseFunctionException("Main - PurchaseUpdates - checkSub exception."));
      activity.showMessage(activity.getString(R.string.main_99));
      // The SKU is written under settingName only on this failure path.
      activity.saveSetting(settingName, sku);
    } else {
      activity.logger.log("Main - PurchaseUpdates - checkSub "+sku+" successful: "+task.getResult());
      // The null check covers the case where no toast has been shown yet.
      if (activity.toast != null)activity.toast.cancel();
      activity.saveImage(activity.getString(R.string.main_100), Gravity.CENTER, 0);
      // check the purchase again after the given delay
      activity.handler.postDelayed(new DelayedSubCheckRunnable(this), delayMs);
    }
  }
}
