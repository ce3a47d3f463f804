// Stand-in for Play Billing's price-change ResultReceiver (c.a.a.a.k0): hands the flow's answer to its listener.
package c.a.a.a;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class k0 extends ResultReceiver {

  private final i listener;

  public k0(Handler handler, i listener) {
    super(handler);
    this.listener = listener;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle data) {
    listener.a(new h_2(resultCode, data == null ? "" : data.getString("DEBUG_MESSAGE", "")));
  }
}
