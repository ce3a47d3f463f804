// Stand-in for Play Billing's SkuDetailsResponseListener under its minified name (c.a.a.a.n).
package c.a.a.a;

import java.util.List;

public interface n {
  void a(h_2 result, List<l> details);
}
