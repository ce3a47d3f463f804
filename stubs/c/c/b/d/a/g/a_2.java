// Stand-in for Play Core's ReviewInfo implementation (c.c.b.d.a.g.a_2): holds the intent of the review dialog, if any.
package c.c.b.d.a.g;

import android.app.PendingIntent;

import com.google.android.play.core.review.ReviewInfo;

public class a_2 extends ReviewInfo {

  /** The review dialog to show; null when there is none. */
  public final PendingIntent d;

  public a_2(PendingIntent confirmationIntent) {
    d = confirmationIntent;
  }
}
