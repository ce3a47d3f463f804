// Stand-in for Firebase Realtime Database's Node (never named in the code): one value of the tree.
package c.c.e.p.b0;

import java.util.HashMap;
import java.util.Map;

public class Node {

  /** The tree's own value: a TreeMap of children or a leaf; null when absent. */
  public final Object raw;

  public Node(Object raw) {
    this.raw = raw;
  }

  /** The value as plain Java: Map<String, Object> for children, else String, Long, Double or Boolean. */
  public Object getValue() {
    return plain(raw);
  }

  private static Object plain(Object value) {
    if (!(value instanceof Map)) {
      return value;
    }
    Map<String, Object> copy = new HashMap<>();
    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
      copy.put((String) entry.getKey(), plain(entry.getValue()));
    }
    return copy;
  }
}
