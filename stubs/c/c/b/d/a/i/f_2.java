// Stand-in for Play Core's completion-listener wrapper (c.c.b.d.a.i.f_2): tells its listener on its executor.
package c.c.b.d.a.i;

import java.util.concurrent.Executor;

public class f_2<T> {

  private final Executor executor;
  private final a_2<T> listener;

  public f_2(Executor executor, a_2<T> listener) {
    this.executor = executor;
    this.listener = listener;
  }

  void run(p<T> task) {
    executor.execute(() -> listener.a(task));
  }
}
