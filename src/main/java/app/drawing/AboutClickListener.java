package app.drawing;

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

		b.m.a.j fragman = activity.r1();

		AboutDialog ad = new AboutDialog();
		Bundle args = new Bundle();
		args.putString("title", "About");
		ad.f0(args);
		ad.p0(fragman, "About");
	}
}
