// Stand-in for Play services' PendingResultUtil (c.c.b.b.e.m.s).
package c.c.b.b.e.m;

import c.c.b.b.e.l.PendingResult;
import c.c.b.b.m.d0;
import c.c.b.b.m.g_2;

public final class s {

  /** toVoidTask(result): a task done with the call. */
  public static g_2<Void> a(PendingResult result) {
    d0<Void> task = new d0<>();
    task.t(null);
    return task;
  }
}
