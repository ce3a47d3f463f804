package app.drawing;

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

		b.m.a.j fragman = activity.r1();

		ShareDialog sd = new ShareDialog();
		Bundle args = new Bundle();
		args.putString("title", "Share");
		sd.f0(args);
		sd.p0(fragman, "Share");
	}
}
