// Stand-in for Play Billing's Purchase under its minified name (c.a.a.a.j); its members are those of Purchase.
package c.a.a.a;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

public class j extends Purchase {

  public j(String json) throws JSONException {
    super(json);
  }
}
