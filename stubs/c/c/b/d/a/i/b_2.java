// Stand-in for Play Core's OnFailureListener (c.c.b.d.a.i.b_2).
package c.c.b.d.a.i;

public interface b_2 {
  void c(Exception e);
}
