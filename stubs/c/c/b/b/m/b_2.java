// Stand-in for Play services Tasks' OnCanceledListener (c.c.b.b.m.b_2).
package c.c.b.b.m;

public interface b_2 {
  void d();
}
