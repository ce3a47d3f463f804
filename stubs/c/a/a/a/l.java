// Stand-in for Play Billing's SkuDetails under its minified name (c.a.a.a.l): a product's details as JSON.
package c.a.a.a;

import org.json.JSONObject;

public class l {

  public final JSONObject b;

  public l(JSONObject details) {
    b = details;
  }

  /** The price as shown to the user; empty when the store gives none. */
  public String a() {
    return b.optString("price");
  }

  public String b() {
    return b.optString("productId");
  }

  public String c() {
    return b.optString("title");
  }
}
