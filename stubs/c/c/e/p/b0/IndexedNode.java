// Stand-in for Firebase Realtime Database's IndexedNode (never named in the code): a node with its children in query order.
package c.c.e.p.b0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IndexedNode implements Iterable<m> {

  public final Node d;
  private final List<m> children;

  public IndexedNode(Node node, List<m> children) {
    this.d = node;
    this.children = children;
  }

  /** The node with its children in key order. */
  public static IndexedNode of(Node node) {
    List<m> children = new ArrayList<>();
    if (node.raw instanceof Map) {
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) node.raw).entrySet()) {
        children.add(new m((String) entry.getKey(), new Node(entry.getValue())));
      }
    }
    return new IndexedNode(node, children);
  }

  @Override
  public Iterator<m> iterator() {
    return children.iterator();
  }
}
