// Stand-in for Play Billing's BillingFlowParams (c.a.a.a.g_2): the product a purchase flow is for.
package c.a.a.a;

import java.util.ArrayList;

public class g_2 {

  public final ArrayList<l> skuDetails;

  private g_2(ArrayList<l> skuDetails) {
    this.skuDetails = skuDetails;
  }

  public static class a_2 {
    /** The obfuscated account id; the stand-in store has no accounts to tie it to. */
    public String a;
    /** The product to buy, as a one-element list. */
    public ArrayList<l> c = new ArrayList<>();

    public g_2 a() {
      return new g_2(c);
    }
  }
}
