// Stand-in for Play Core's OnCompleteListener (c.c.b.d.a.i.a_2).
package c.c.b.d.a.i;

public interface a_2<T> {
  void a(p<T> task);
}
