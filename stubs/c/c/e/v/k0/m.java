// Stand-in for Cloud Firestore's util Executors (c.c.e.v.k0.m).
package c.c.e.v.k0;

import java.util.concurrent.Executor;

public final class m {

  /** DIRECT_EXECUTOR. */
  public static final Executor b = Runnable::run;
}
