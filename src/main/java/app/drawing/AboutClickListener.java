/*
 * Opens the About dialog on click, after MainActivity's shared menu-click handling has run.
 */
package app.drawing;

import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import app.dialogs.AboutDialog;

import com.jallelio.drawportal.MainActivity;

public class AboutClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public AboutClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.handleMenuClick(activity);

		FragmentManager fragman = activity.getSupportFragmentManager();

		AboutDialog ad = new AboutDialog();
		Bundle args = new Bundle();
		// The dialog gets its title only through this "title" argument, and the arguments must be
		// set before show is called, as they are here.
		args.putString("title", "About");
		ad.setArguments(args);
		ad.show(fragman, "About");
	}
}
