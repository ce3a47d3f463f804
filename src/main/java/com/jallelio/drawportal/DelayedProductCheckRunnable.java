/*
 * Runs the follow-up purchase check that ProductCheckCallback posts after its delay. It calls
 * checkPurchase with that callback's setting name, SKU and user id, and shows the main_101 string
 * message when the check returns false.
 */
package com.jallelio.drawportal;

public class DelayedProductCheckRunnable implements Runnable {

  public final ProductCheckCallback productCheckCallback;

  public DelayedProductCheckRunnable(ProductCheckCallback activityReference) {
    this.productCheckCallback = activityReference;
  }

  @Override
  public void run () {

    if (!productCheckCallback.activity.firebaseService.checkPurchase(productCheckCallback.settingName, productCheckCallback.sku, productCheckCallback.userId)) {
      productCheckCallback.activity.showMessage(productCheckCallback.activity.getString(R.string.main_101));
    }
  }

}
