// Stand-in for Play Core's TaskExecutors (c.c.b.d.a.i.d_2): the main thread.
package c.c.b.d.a.i;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class d_2 {

  public static final Executor a = new Handler(Looper.getMainLooper())::post;
}
