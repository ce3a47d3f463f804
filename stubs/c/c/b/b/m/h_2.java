// Stand-in for Play services Tasks' TaskCompletionSource (c.c.b.b.m.h_2).
package c.c.b.b.m;

public class h_2<T> {

  /** The task this source completes. */
  public final d0<T> a = new d0<>();

  /** trySetResult: completes the task with the value unless it is already complete. */
  public boolean b(T result) {
    return a.t(result);
  }
}
