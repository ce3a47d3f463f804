// Stand-in for Play services Tasks' TaskExecutors (c.c.b.b.m.i): a runs each job on the main looper.
package c.c.b.b.m;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class i {

  public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
