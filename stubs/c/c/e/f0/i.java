// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (c.c.e.f0.i).
package c.c.e.f0;

public interface i {
  /** asString(). */
  String a();
}
