// Stand-in for Cloud Firestore's model BasePath (c.c.e.v.h0.a_2): a path of segments.
package c.c.e.v.h0;

import java.util.List;

public class a_2 {

  public final List<String> segments;

  public a_2(List<String> segments) {
    this.segments = segments;
  }

  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass() && ((a_2) other).segments.equals(segments);
  }

  @Override
  public int hashCode() {
    return segments.hashCode();
  }
}
