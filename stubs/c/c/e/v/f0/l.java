// Stand-in for Cloud Firestore's AsyncEventListener (c.c.e.v.f0.l): hands events on through an executor until muted.
package c.c.e.v.f0;

import com.google.firebase.firestore.EventListener;

import java.util.concurrent.Executor;

public class l<T> implements EventListener<T> {

  private final Executor executor;
  private final EventListener<T> listener;
  private volatile boolean muted;

  public l(Executor executor, EventListener<T> listener) {
    this.executor = executor;
    this.listener = listener;
  }

  @Override
  public void onEvent(T value) {
    executor.execute(() -> {
      if (!muted) {
        listener.onEvent(value);
      }
    });
  }

  public void mute() {
    muted = true;
  }
}
