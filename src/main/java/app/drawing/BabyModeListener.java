/*
 * Turns on baby mode when its view is clicked. It runs the activity's shared menu-click handling
 * first, then changes the activity's state and shows a titled explanation.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class BabyModeListener 
implements View.OnClickListener {
  
  public final MainActivity activity;

  public BabyModeListener(MainActivity p_activity) {
    activity = p_activity;
  }  // closes BabyModeListener

  @Override
  public void onClick(View v) {
    // The shared menu handling runs before baby mode is set, so it sees the activity as it was
    // before the switch.
    MainActivity.handleMenuClick(activity);
    // The launch counter is zeroed, and babyMode is set before updateBabyMode runs so that the
    // update reads the new flag.
    activity.launchCounter = 0;
    activity.babyMode = true;
    activity.updateBabyMode();
    activity.active = false;
    activity.showMessageWithTitle(activity.getString(R.string.babymodedesc),
        activity.getString(R.string.main_56));
  }  // closes onClick

}  // closes BabyModeListener
