/*
 * Toggles whether the canvas tools are paused. The next state comes from the animation runnable's
 * paused flag, and the clicked view's background is swapped to show the action now available.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class PauseToggleListener
   implements View.OnClickListener {

  public final MainActivity activity;

  public PauseToggleListener(MainActivity p_activity) {
    activity = p_activity;
  }  // closes PauseToggleListener

  @Override
  public void onClick(View v) {
    // Reads the paused flag before the call that changes it: paused becomes resumed with a pause
    // icon, and running becomes paused with a play icon.
    if(activity.canvasView.animationRunnable.paused.get()) {
      activity.canvasView.setToolsPaused(false);
      v.setBackgroundResource(R.drawable.pause);
    } else {
      activity.canvasView.setToolsPaused(true);
      v.setBackgroundResource(R.drawable.play);
    }  // closes if-else
  }  // closes onClick

}  // closes PauseToggleListener
