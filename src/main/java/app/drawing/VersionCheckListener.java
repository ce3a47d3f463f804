/*
 * Implements v. When dataSnapshot.a() is true, b reads a Long from the snapshot and asks the
 * callbacks to clear the canvas if it differs from owner.drawingVersion; a only logs the error.
 */
package app.drawing;

import android.util.Log;

import c.c.e.p.c_2;
import c.c.e.p.d_2;
import c.c.e.p.v;
import c.c.e.p.z.z0.n.a_2;

public class VersionCheckListener implements v
{
	public final AccountManager owner;

	public VersionCheckListener(AccountManager inOwner)
	{
		owner = inOwner;
	}

	@Override
	public void a(d_2 databaseError)
	{
		Log.e("FIREBASESERVICE", "CheckListener cancelled");
		owner.logger.c("CheckListener - CANCELLED: " + databaseError);
	}

	@Override
	public void b(c_2 dataSnapshot)
	{
		if (dataSnapshot.a())
		{
			//Check the pristine version of the canvas
			long ver = a_2.c(dataSnapshot.a.d.getValue(), Long.class).longValue();
			if (ver != owner.drawingVersion)
			{
				// Read once into a local variable, so the null check and the call use the same
				// reference.
				ServiceCallbacks callbacks = owner.callbacks;
				if (callbacks != null)
					callbacks.clearCanvas();
			}

		}
	}
}
