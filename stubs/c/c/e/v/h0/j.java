// Stand-in for Cloud Firestore's model FieldPath (c.c.e.v.h0.j).
package c.c.e.v.h0;

import java.util.Collections;
import java.util.List;

public class j extends a_2 {

  /** The document key's path, __name__. */
  public static final j KEY = new j(Collections.singletonList("__name__"));

  public j(List<String> segments) {
    super(segments);
  }

  /** isKeyField. */
  public boolean z() {
    return equals(KEY);
  }

  /** canonicalString. */
  public String m() {
    return String.join(".", segments);
  }
}
