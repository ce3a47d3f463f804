/*
 * Refreshes the activity's pause button when run, but only while the activity reports itself as
 * resumed.
 */
package app.drawing;

import com.jallelio.drawportal.MainActivity;

public class PendingSaveTask implements Runnable {

  public final MainActivity activity;

  public PendingSaveTask(MainActivity p_activity) {
    activity = p_activity;
  }

  @Override
  public void run() {
    if(activity.isResumed)
      activity.updatePauseButton();
  }
}
