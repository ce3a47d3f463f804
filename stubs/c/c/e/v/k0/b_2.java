// Stand-in for Cloud Firestore's AsyncQueue task wrapper (c.c.e.v.k0.b_2).
package c.c.e.v.k0;

public class b_2 implements Runnable {

  private final Runnable task;

  public b_2(Runnable task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.run();
  }
}
