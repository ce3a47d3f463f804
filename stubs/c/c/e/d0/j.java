// Stand-in for a Cloud Messaging lambda holder (c.c.e.d0.j): a holds the step from the instance id result to its token.
package c.c.e.d0;

import c.c.b.b.m.a_2;

public final class j {

  public static final a_2<FirebaseInstanceId.Result, String> a = task -> task.m().token;
}
