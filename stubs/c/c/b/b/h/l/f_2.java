// Stand-in for the measurement SDK's job that turns collection on or off (c.c.b.b.h.l.f_2).
package c.c.b.b.h.l;

public class f_2 implements Runnable {

  private final i0 client;
  private final Boolean enabled;

  public f_2(i0 client, Boolean enabled) {
    this.client = client;
    this.enabled = enabled;
  }

  @Override
  public void run() {
    client.collectionEnabled = enabled;
  }
}
