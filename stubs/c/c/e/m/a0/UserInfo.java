// Stand-in for Firebase Auth's default user info (type unnamed in the code; the field t0.e): uid d, display name f, e-mail i.
package c.c.e.m.a0;

public class UserInfo {

  public final String d;
  public String f;
  public final String i;

  public UserInfo(String uid, String email) {
    this.d = uid;
    this.i = email;
  }
}
