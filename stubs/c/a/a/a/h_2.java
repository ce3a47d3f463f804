// Stand-in for Play Billing's BillingResult under its minified name (c.a.a.a.h_2); every result the stand-in gives is one.
package c.a.a.a;

import com.android.billingclient.api.BillingResult;

public class h_2 extends BillingResult {

  public h_2(int responseCode, String debugMessage) {
    super(responseCode, debugMessage);
  }
}
