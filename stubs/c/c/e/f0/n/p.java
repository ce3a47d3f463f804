// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValueImpl (c.c.e.f0.n.p).
package c.c.e.f0.n;

import c.c.e.f0.i;

public class p implements i {

  private final String value;
  /** Where the value came from: 0 static, 1 default, 2 remote. */
  private final int source;

  public p(String value, int source) {
    this.value = value;
    this.source = source;
  }

  @Override
  public String a() {
    return value;
  }
}
