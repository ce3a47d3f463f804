package app.drawing;

import android.util.Log;

import c.c.e.p.b_2;
import c.c.e.p.b_2$a;
import c.c.e.p.c_2;
import c.c.e.p.d_2;
import c.c.e.p.v;
import c.c.e.p.z.z0.n.a_2;

import com.jallelio.drawportal.R;

import java.util.Iterator;

public class FindContactListener implements v
{
	public final AccountManager owner;
	/** The name of the contact whose ID we're trying to find. */
	public final String contactName;

	public FindContactListener(AccountManager inOwner, String name)
	{
		owner = inOwner;
		contactName = name;
	}

	@Override
	public void a(d_2 firebaseError)
	{
		owner.listeners.removeListener("FindContactQuery");	// Remove the timeout
		owner.showMessage(owner.getString(R.string.cfs_37) + " " + contactName);
		Log.e("FIREBASESERVICE", "FindContact query DB cancel " + firebaseError);
		owner.logger.c("FindContact query DB cancel " + firebaseError);
	}

	@Override
	public void b(c_2 dataSnapshot)
	{
		// Remove the timeout.
		owner.listeners.removeListener("FindContactQuery");

		if(dataSnapshot.a())
		{
			// User/contact found.

			// Determine if we're logged in
			if(!owner.isLoggedIn())
			{
				Log.e("FIREBASESERVICE", "FindContact - user fields empty");
				owner.showMessage(owner.getString(R.string.cfs_34) + " " + contactName + ". " + owner.getString(R.string.cfs_35));
				owner.logger.c("CFS - FindContact - Not logged in.");
				return;
			}

			// Normally there is only one child snapshot here; if there are more, the last one is used.
			Iterator<c.c.e.p.b0.m> nodes = dataSnapshot.a.iterator();
			b_2 children = new b_2(dataSnapshot, nodes);
			b_2$a it = new b_2$a(children);
			String uid = null;
			String drname = null;
			while(it.hasNext())
			{
				c_2 ds = (c_2) it.next();
				drname = a_2.c(ds.a.d.getValue(), String.class);
				uid = ds.b();
			}

			if(uid == null)
			{
				owner.showMessage(owner.getString(R.string.cfs_36) + " " + contactName);
				owner.logger.c("FindContact query - uid for " + contactName + " is null.");
				return;
			}

			owner.logger.c("FindContact query found: " + uid);
			ServiceCallbacks callbacks = owner.callbacks;
			if(callbacks != null)
				callbacks.updateDrawing(drname, uid, false);
		}
		else
		{
			// No one with that name found.
			owner.showMessage(owner.getString(R.string.cfs_5) + " " + contactName);
		}
	}
}
