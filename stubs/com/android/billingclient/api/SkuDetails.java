// Stand-in for Play Billing's SkuDetails; its members are those of c.a.a.a.l.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails extends c.a.a.a.l {

  public SkuDetails(JSONObject details) {
    super(details);
  }
}
