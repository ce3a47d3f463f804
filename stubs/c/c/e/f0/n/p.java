// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValueImpl (c.c.e.f0.n.p).
package c.c.e.f0.n;

import c.c.e.f0.i;

public class p implements i {

  private final String value;

  /** The source (0 static, 1 default, 2 remote) is not read back by the app. */
  public p(String value, int source) {
    this.value = value;
  }

  @Override
  public String a() {
    return value;
  }
}
