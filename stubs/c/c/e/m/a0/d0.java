// Stand-in for Firebase Auth's internal handler holder (c.c.e.m.a0.d0): d posts to the main thread.
package c.c.e.m.a0;

import android.os.Handler;
import android.os.Looper;

public class d0 {

  public final Handler d = new Handler(Looper.getMainLooper());
}
