// Stand-in for Play Core's PlayCoreDialogWrapperActivity: there is no review dialog to show, so it ends the flow at once.
package com.google.android.play.core.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

public class PlayCoreDialogWrapperActivity extends Activity {

  /** Readies the activity before a flow; the stand-in needs nothing readied. */
  public static void a(Context context) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
    if (receiver != null) {
      receiver.send(RESULT_OK, null);
    }
    finish();
  }
}
