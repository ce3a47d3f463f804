// Stand-in for Firebase Dynamic Links' lookup call (c.c.e.r.c.j): the link data of an intent's link.
package c.c.e.r.c;

import android.net.Uri;

import c.c.e.r.b_2;

public class j {

  private final String link;

  public j(Object analytics, String link) {
    this.link = link;
  }

  /** No link gives null; a long dynamic link gives its "link" parameter as the deep link; any other link is the deep link. */
  public b_2 resolve() {
    if (link == null) {
      return null;
    }
    Uri uri = Uri.parse(link);
    String deepLink = uri.isHierarchical() ? uri.getQueryParameter("link") : null;
    return new b_2(new a_2(deepLink != null ? deepLink : link));
  }
}
