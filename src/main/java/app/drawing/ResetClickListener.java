/*
 * Runs MainActivity's shared menu-click handling, then opens the activity's mailbox dialog.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;

public class ResetClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public ResetClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.handleMenuClick(activity);

		activity.showMailboxDialog();
	}
}
