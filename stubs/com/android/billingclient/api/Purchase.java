// Stand-in for Play Billing's Purchase: one purchase as the store's JSON describes it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

  public final JSONObject c;
  private final AccountIdentifiers accountIdentifiers;

  public Purchase(String json) throws JSONException {
    c = new JSONObject(json);
    String accountId = c.optString("obfuscatedAccountId", null);
    accountIdentifiers = accountId == null ? null : new AccountIdentifiers(accountId);
  }

  public AccountIdentifiers getAccountIdentifiers() {
    return accountIdentifiers;
  }

  public c.a.a.a.a_2 a() {
    return accountIdentifiers;
  }

  /** The package name of the app it was bought in. */
  public String b() {
    return c.optString("packageName");
  }

  /** The purchase token. */
  public String c() {
    return c.optString("purchaseToken");
  }

  /** The product id. */
  public String d() {
    return c.optString("productId");
  }

  /** Whether the purchase was acknowledged. */
  public boolean e() {
    return c.optBoolean("acknowledged");
  }

  public static class PurchasesResult {
    private final BillingResult result;
    private final List<Purchase> purchases;

    public PurchasesResult(BillingResult result, List<Purchase> purchases) {
      this.result = result;
      this.purchases = purchases;
    }

    public BillingResult getBillingResult() {
      return result;
    }

    public List<Purchase> getPurchasesList() {
      return purchases;
    }
  }
}
