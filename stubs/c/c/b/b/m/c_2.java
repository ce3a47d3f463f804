// Stand-in for Play services Tasks' OnCompleteListener (c.c.b.b.m.c_2).
package c.c.b.b.m;

public interface c_2<T> {
  void a(g_2<T> task);
}
