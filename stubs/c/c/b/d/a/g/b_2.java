// Stand-in for Play Core's review-flow ResultReceiver (c.c.b.d.a.g.b_2): the flow's end completes its task.
package c.c.b.d.a.g;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import c.c.b.d.a.i.m;

public class b_2 extends ResultReceiver {

  private final m<Void> flow;

  public b_2(Handler handler, m<Void> flow) {
    super(handler);
    this.flow = flow;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle data) {
    flow.setResult(null);
  }
}
