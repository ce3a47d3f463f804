/*
 * Forwards each click to the activity's tool selection, using the clicked view's id as the tool
 * id.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;

public class ViewIdClickListener 
 implements View.OnClickListener {
  
  public final MainActivity activity;

  public ViewIdClickListener(MainActivity p_activity) {
    activity = p_activity;
  }  // closes ViewIdClickListener

  @Override
  public void onClick(View v) {
    // The second argument is always true for clicks that arrive through this listener.
    activity.selectTool(v.getId(), true);
  }
}
