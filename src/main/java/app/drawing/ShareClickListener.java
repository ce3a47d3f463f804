/*
 * Opens the Share dialog on click, after MainActivity's shared menu-click handling has run.
 */
package app.drawing;

import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import app.dialogs.ShareDialog;

import com.jallelio.drawportal.MainActivity;

public class ShareClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public ShareClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.handleMenuClick(activity);

		FragmentManager fragman = activity.getSupportFragmentManager();

		// A new dialog is built on each click, titled through its "title" argument and shown under
		// the fragment tag "Share".
		ShareDialog sd = new ShareDialog();
		Bundle args = new Bundle();
		args.putString("title", "Share");
		sd.setArguments(args);
		sd.show(fragman, "Share");
	}
}
