/*
 * Reports a failed read of the drawing index. It logs the exception under the "FIREBASESERVICE"
 * tag and shows the host's error string to the user.
 */
package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;

public class IndexFailureListener implements c.c.b.b.m.d_2 {

  public final AccountManager presenter;

  public IndexFailureListener(AccountManager p_host) {
    presenter = p_host;
  }    // closes IndexFailureListener

  @Override
  public void c(Exception e) {
    Log.e("FIREBASESERVICE", "SendDrawing - failed to get index. " + e);
    presenter.showError(presenter.getString(R.string.senddrawing2));
  }  // closes c
}  // closes IndexFailureListener
