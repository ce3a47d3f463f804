// Stand-in for Play Core's request-review call (c.c.b.d.a.g.e_2): answers with review info that has no dialog to show.
package c.c.b.d.a.g;

import c.c.b.d.a.i.m;

import com.google.android.play.core.review.ReviewInfo;

public class e_2 implements Runnable {

  private final m<ReviewInfo> result;

  /** result and callbackResult are the same source here: both complete with the answer. */
  public e_2(g_2 service, m<ReviewInfo> result, m<ReviewInfo> callbackResult) {
    this.result = result;
  }

  @Override
  public void run() {
    result.setResult(new a_2(null));
  }
}
