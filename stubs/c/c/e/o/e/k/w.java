// Stand-in for Firebase Crashlytics' CrashlyticsController (c.c.e.o.e.k.w): the user's send decision and its outcome.
package c.c.e.o.e.k;

import c.c.b.b.m.h_2;

public class w {

  /** reportActionProvided: true sends the unsent reports, false deletes them. */
  public final h_2<Boolean> w_2 = new h_2<>();

  /** unsentReportsHandled. */
  public final h_2<Void> x = new h_2<>();
}
