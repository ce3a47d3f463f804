package app.drawing;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FcmTokenListener implements OnCompleteListener<String>
{
	public final String userId;

	public FcmTokenListener(AccountManager inOwner, String uid)
	{
		userId = uid;
	}

	@Override
	public void onComplete(Task<String> task)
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
