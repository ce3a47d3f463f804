// Stand-in for Play services Tasks' Task (c.c.b.b.m.g_2): the abstract task under its minified method names.
package c.c.b.b.m;

import android.app.Activity;

import com.google.android.gms.tasks.SuccessContinuation;

import java.util.concurrent.Executor;

public abstract class g_2<T> {

  /** addOnCompleteListener(Activity, listener). */
  public abstract g_2<T> b(Activity activity, c_2<T> listener);

  /** addOnCompleteListener(Executor, listener). */
  public abstract g_2<T> c(Executor executor, c_2<T> listener);

  /** addOnFailureListener(Activity, listener). */
  public abstract g_2<T> d(Activity activity, d_2 listener);

  /** addOnSuccessListener(Activity, listener). */
  public abstract g_2<T> f(Activity activity, e_2<? super T> listener);

  /** continueWith(continuation), run on the main thread. */
  public abstract <R> g_2<R> h(a_2<T, R> continuation);

  /** continueWithTask(continuation), run on the main thread. */
  public abstract <R> g_2<R> j(a_2<T, g_2<R>> continuation);

  /** continueWithTask(executor, continuation). */
  public abstract <R> g_2<R> k(Executor executor, a_2<T, g_2<R>> continuation);

  /** getException(): null while running or on success. */
  public abstract Exception l();

  /** getResult(): throws when not complete or failed. */
  public abstract T m();

  /** isSuccessful(). */
  public abstract boolean p();

  /** onSuccessTask(continuation), run on the main thread. */
  public abstract <R> g_2<R> q(SuccessContinuation<T, R> continuation);

  /** onSuccessTask(executor, continuation). */
  public abstract <R> g_2<R> r(Executor executor, SuccessContinuation<T, R> continuation);
}
