// Stand-in for Firebase Realtime Database's NamedNode (c.c.e.p.b0.m): a child's key and node.
package c.c.e.p.b0;

public class m {

  public final String name;
  public final Node node;

  public m(String name, Node node) {
    this.name = name;
    this.node = node;
  }
}
