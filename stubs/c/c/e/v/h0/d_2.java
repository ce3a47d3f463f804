// Stand-in for Cloud Firestore's model Document (c.c.e.v.h0.d_2): a path and its fields.
package c.c.e.v.h0;

import java.util.Map;

public class d_2 {

  public final String key;
  public final Map<String, Object> data;

  public d_2(String key, Map<String, Object> data) {
    this.key = key;
    this.data = data;
  }

  /** The field's value (the key path gives the document's path), or null. */
  public Object get(j field) {
    if (field.z()) {
      return key;
    }
    Object value = data;
    for (String segment : field.segments) {
      value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
    }
    return value;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof d_2 && ((d_2) other).key.equals(key) && ((d_2) other).data.equals(data);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }
}
