/*
 * Shows a toast for MainActivity and keeps it in activity.toast. It first cancels the current
 * toast when that toast has the same gravity, so toasts at one position replace each other instead
 * of stacking. For users who are not subscribed, top-anchored toasts are moved down by
 * bannerHeight.
 */
package com.jallelio.drawportal;

import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

public class ShowToastRunnable implements Runnable {

  public final int gravity, duration;
  public final String message;
  public final MainActivity activity;

  public ShowToastRunnable(@NonNull MainActivity activity, int gravity
      , @NonNull String message, int duration) {
    this.activity = activity;
    this.gravity = gravity;
    this.message = message;
    this.duration = duration;
  }

  @Override
  public void run () {
    if (activity.toast != null && activity.toast.getGravity() ==
        gravity) activity.toast.cancel();
    activity.toast = Toast.makeText(activity, message, duration);

    // Example: with bannerHeight 150, a non-subscriber and gravity TOP, the toast sits 150 pixels
    // below the top, while CENTER keeps an offset of 0.
    int yOffset = 0;
    if (!activity.subscribed) {
      // Matching is by exact equality, so only these four top combinations get the offset;
      // TOP|LEFT, for instance, differs from START|TOP and stays at 0.
      if (gravity == Gravity.TOP || gravity == (Gravity.START | Gravity.TOP)
          || gravity == (Gravity.END | Gravity.TOP)
          || gravity == (Gravity.CENTER_HORIZONTAL | Gravity.TOP)) yOffset = activity.bannerHeight;
    }
    activity.toast.setGravity(gravity, 0, yOffset);
    activity.toast.show();
  }
}
