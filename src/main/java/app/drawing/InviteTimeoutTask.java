/*
 * Runs when an invite lookup times out: drops the "InviteQuery" listener entry, the same key
 * InviteQueryListener drops when it finishes, and shows an error naming the email.
 */
package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;

public class InviteTimeoutTask implements Runnable
{
    public final AccountManager service;
    public final String email;

    public InviteTimeoutTask(AccountManager service_, String email_)
    {
        this.service = service_;
        this.email = email_;
    }

    @Override
    public void run()
    {
        // timed out: was not added yet
        service.listeners.removeListener("InviteQuery");
        Log.e("FIREBASESERVICE", "Invite query timed out");
        service.showError(service.getString(R.string.cfs_6) + " " + email);
    }
}
