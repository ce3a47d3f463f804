// Stand-in for Play services Tasks' OnFailureListener (c.c.b.b.m.d_2).
package c.c.b.b.m;

public interface d_2 {
  void c(Exception e);
}
