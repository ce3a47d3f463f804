// Stand-in for Play Core's OnSuccessListener (c.c.b.d.a.i.c_2).
package c.c.b.d.a.i;

public interface c_2<T> {
  void b(T result);
}
