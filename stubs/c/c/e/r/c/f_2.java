// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinksImpl (c.c.e.r.c.f_2): reads links from intents; long links are built by the app.
package c.c.e.r.c;

import android.os.Bundle;
import android.text.TextUtils;

public class f_2 extends c.c.e.r.a_2 {

  /** The API the link lookups run through. */
  public final DynamicLinksApi a = new DynamicLinksApi();
  /** The analytics connector: none, as no analytics SDK is linked. */
  public final Object b = null;

  /** verifyDomainUriPrefix: unless the bundle holds the whole link, a link is built from the prefix, which must be set. */
  public static void b(Bundle builder) {
    if (builder.getParcelable("dynamicLink") == null && TextUtils.isEmpty(builder.getString("domainUriPrefix"))) {
      throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
    }
  }
}
