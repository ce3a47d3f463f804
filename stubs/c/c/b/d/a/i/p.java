// Stand-in for Play Core's Task implementation (c.c.b.d.a.i.p): a result set once, and listeners told on their executors.
package c.c.b.d.a.i;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class p<T> {

  /** Completion listeners waiting for this task. */
  public final ListenerQueue<T> b = new ListenerQueue<>();
  private boolean complete;
  private T result;

  /** Whether the task succeeded. The stand-in's tasks never fail, so this is whether it is complete. */
  public synchronized boolean h() {
    return complete;
  }

  public synchronized T g() {
    if (!complete) {
      throw new IllegalStateException("Task is not yet complete");
    }
    return result;
  }

  /** The failure: none, since the stand-in's tasks never fail. */
  public Exception f() {
    return null;
  }

  public p<T> c(Executor executor, c_2<? super T> listener) {
    b.a(new f_2<>(executor, task -> listener.b(task.g())));
    e();
    return this;
  }

  /** Adds a failure listener; the stand-in's tasks never fail, so it is never called. */
  public p<T> b(Executor executor, b_2 listener) {
    return this;
  }

  /** If the task is complete, tells the waiting listeners. */
  public void e() {
    if (h()) {
      b.flush(this);
    }
  }

  synchronized void setResult(T value) {
    if (complete) {
      throw new IllegalStateException("Task is already complete");
    }
    complete = true;
    result = value;
  }

  public static final class ListenerQueue<T> {
    private final ArrayDeque<f_2<T>> waiting = new ArrayDeque<>();

    public synchronized void a(f_2<T> listener) {
      waiting.add(listener);
    }

    /** Tells each waiting listener once. */
    void flush(p<T> task) {
      f_2<T> next;
      while ((next = poll()) != null) {
        next.run(task);
      }
    }

    private synchronized f_2<T> poll() {
      return waiting.poll();
    }
  }
}
