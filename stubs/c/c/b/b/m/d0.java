// Stand-in for Play services Tasks' Task implementation (c.c.b.b.m.d0): completes once, then runs its listeners.
package c.c.b.b.m;

import android.app.Activity;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class d0<T> extends Task<T> {

  private static final Executor DIRECT = Runnable::run;

  private final List<Runnable> waiting = new ArrayList<>();
  private boolean complete;
  private T result;
  private Exception exception;

  /** Completes the task with a result; false when it was already complete. */
  public boolean t(T value) {
    return finish(value, null);
  }

  /** Fails the task; false when it was already complete. */
  public boolean setException(Exception e) {
    if (e == null) {
      throw new NullPointerException("Exception must not be null");
    }
    return finish(null, e);
  }

  private boolean finish(T value, Exception e) {
    List<Runnable> toRun;
    synchronized (waiting) {
      if (complete) {
        return false;
      }
      complete = true;
      result = value;
      exception = e;
      toRun = new ArrayList<>(waiting);
      waiting.clear();
    }
    for (Runnable r : toRun) {
      r.run();
    }
    return true;
  }

  /** Runs the action on the executor once the task is complete (at once when it already is). */
  private d0<T> whenDone(Executor executor, Runnable action) {
    Runnable dispatch = () -> executor.execute(action);
    synchronized (waiting) {
      if (!complete) {
        waiting.add(dispatch);
        return this;
      }
    }
    dispatch.run();
    return this;
  }

  /** addOnCanceledListener(executor, listener): this task is never cancelled. */
  public d0<T> a(Executor executor, OnCanceledListener listener) {
    return this;
  }

  /**
   * The activity is ignored here and in the other Activity overloads. Play services removes an
   * activity-scoped listener when that activity stops, but this stub keeps the listener until the
   * task completes.
   */
  @Override
  public d0<T> b(Activity activity, c_2<T> listener) {
    return c(i.a, listener);
  }

  @Override
  public d0<T> c(Executor executor, c_2<T> listener) {
    return whenDone(executor, () -> listener.a(this));
  }

  @Override
  public d0<T> d(Activity activity, d_2 listener) {
    return e(i.a, listener);
  }

  /** addOnFailureListener(executor, listener). */
  public d0<T> e(Executor executor, d_2 listener) {
    return whenDone(executor, () -> {
      if (exception != null) {
        listener.c(exception);
      }
    });
  }

  @Override
  public d0<T> f(Activity activity, e_2<? super T> listener) {
    return g(i.a, listener);
  }

  /** addOnSuccessListener(executor, listener). */
  public d0<T> g(Executor executor, e_2<? super T> listener) {
    return whenDone(executor, () -> {
      if (exception == null) {
        listener.b(result);
      }
    });
  }

  @Override
  public Task<T> addOnSuccessListener(Activity activity, e_2<? super T> listener) {
    return g(i.a, listener);
  }

  @Override
  public Task<T> addOnSuccessListener(Executor executor, e_2<? super T> listener) {
    return g(executor, listener);
  }

  @Override
  public Task<T> addOnFailureListener(Activity activity, d_2 listener) {
    return e(i.a, listener);
  }

  @Override
  public Task<T> addOnFailureListener(Executor executor, d_2 listener) {
    return e(executor, listener);
  }

  @Override
  public <R> d0<R> h(a_2<T, R> continuation) {
    d0<R> next = new d0<>();
    whenDone(i.a, () -> {
      try {
        next.t(continuation.a(this));
      } catch (Exception e) {
        next.setException(e);
      }
    });
    return next;
  }

  @Override
  public <R> d0<R> j(a_2<T, g_2<R>> continuation) {
    return k(i.a, continuation);
  }

  @Override
  public <R> d0<R> k(Executor executor, a_2<T, g_2<R>> continuation) {
    d0<R> next = new d0<>();
    whenDone(executor, () -> {
      try {
        follow(continuation.a(this), next);
      } catch (Exception e) {
        next.setException(e);
      }
    });
    return next;
  }

  @Override
  public <R> d0<R> q(SuccessContinuation<T, R> continuation) {
    return r(i.a, continuation);
  }

  @Override
  public <R> d0<R> r(Executor executor, SuccessContinuation<T, R> continuation) {
    d0<R> next = new d0<>();
    whenDone(executor, () -> {
      if (exception != null) {
        next.setException(exception);
        return;
      }
      try {
        follow(continuation.then(result), next);
      } catch (Exception e) {
        next.setException(e);
      }
    });
    return next;
  }

  /** Completes next as the inner task completes. */
  private static <R> void follow(g_2<R> inner, d0<R> next) {
    if (inner == null) {
      next.setException(new NullPointerException("Continuation returned null"));
      return;
    }
    inner.c(DIRECT, done -> {
      if (done.p()) {
        next.t(done.m());
      } else {
        next.setException(done.l());
      }
    });
  }

  @Override
  public Exception l() {
    synchronized (waiting) {
      return exception;
    }
  }

  @Override
  public T m() {
    synchronized (waiting) {
      if (!complete) {
        throw new IllegalStateException("Task is not yet complete");
      }
      if (exception != null) {
        // This stub throws a plain RuntimeException wrapping the failure. Play services throws
        // RuntimeExecutionException.
        throw new RuntimeException(exception);
      }
      return result;
    }
  }

  @Override
  public boolean p() {
    synchronized (waiting) {
      return complete && exception == null;
    }
  }
}
