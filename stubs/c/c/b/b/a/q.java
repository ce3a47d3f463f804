// Stand-in for the Mobile Ads SDK's ResponseInfo (c.c.b.b.a.q): the id of the response an ad came in.
package c.c.b.b.a;

import app.ads.banner.ul2;

public class q {

  private final String responseId;

  private q(String responseId) {
    this.responseId = responseId;
  }

  /** The response info of a loaded ad; null when none is loaded. */
  public static q b(ul2 response) {
    return response == null ? null : new q(response.responseId);
  }

  public String a() {
    return responseId;
  }
}
