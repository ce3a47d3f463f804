// Stand-in for Cloud Firestore's AsyncQueue (c.c.e.v.k0.d_2): runs its tasks in order on the main looper.
package c.c.e.v.k0;

import android.os.Handler;
import android.os.Looper;

public class d_2 {

  private final Handler handler = new Handler(Looper.getMainLooper());

  /** enqueueAndForget. */
  public void a(b_2 task) {
    handler.post(task);
  }
}
