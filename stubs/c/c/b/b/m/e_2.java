// Stand-in for Play services Tasks' OnSuccessListener (c.c.b.b.m.e_2).
package c.c.b.b.m;

public interface e_2<T> {
  void b(T result);
}
