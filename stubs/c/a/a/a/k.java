// Stand-in for Play Billing's PurchasesUpdatedListener (c.a.a.a.k): told how each purchase flow ended.
package c.a.a.a;

import java.util.List;

public interface k {
  void a(h_2 result, List<j> purchases);
}
