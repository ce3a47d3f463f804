// Stand-in for Play Billing's BillingResults constants (c.a.a.a.w).
package c.a.a.a;

public final class w {

  public static final h_2 OK = new h_2(0, "");
  public static final h_2 USER_CANCELED = new h_2(1, "The user cancelled the purchase.");
  public static final h_2 h = new h_2(-2, "Feature not supported.");
  public static final h_2 k = new h_2(5, "Invalid parameters.");
  public static final h_2 m = new h_2(-1, "Service disconnected.");
  public static final h_2 n = new h_2(-3, "Timeout communicating with service.");
}
