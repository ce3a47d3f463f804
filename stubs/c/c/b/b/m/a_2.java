// Stand-in for Play services Tasks' Continuation (c.c.b.b.m.a_2).
package c.c.b.b.m;

public interface a_2<T, R> {
  R a(g_2<T> task) throws Exception;
}
