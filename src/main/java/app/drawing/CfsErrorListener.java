/*
 * Reacts to a failed operation by showing the host's error text with a fixed error code appended.
 */
package app.drawing;

import com.jallelio.drawportal.R;

public class CfsErrorListener implements c.c.b.b.m.d_2 {

  public final AccountManager presenter;

  public CfsErrorListener(AccountManager p_host) {
    presenter = p_host;
  }    // closes CfsErrorListener

  /**
   * The exception is ignored, so every failure shows the same message.
   */
  @Override
  public void c(Exception e) {
    presenter.showError(presenter.getString(R.string.cfs_error_4) + " (err code 3)");
  }  // closes c
}  // closes CfsErrorListener
