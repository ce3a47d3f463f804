/*
 * Handles a g_2 task: when task.p() is false it logs a warning with task.l() and stops, otherwise
 * it stores task.m() as this user's FCM token.
 */
package app.drawing;

import android.util.Log;

import c.c.b.b.m.c_2;
import c.c.b.b.m.g_2;

public class FcmTokenListener implements c_2<String>
{
	public final String userId;

	public FcmTokenListener(AccountManager inOwner, String uid)
	{
		userId = uid;
	}

	@Override
	public void a(g_2<String> task)
	{
		if (!task.p())
		{
			Log.w("FIREBASESERVICE", "Fetching FCM registration token failed", task.l());
			return;
		}

		String tokenString = task.m();

		// Store the FCM token under /users/<uid>/fcmtok.
		AccountManager.getDatabase().b("users").j(userId).j("fcmtok").m(tokenString);
	}
}
