/*
 * Once run, this removes the FindContactQuery listener from the service's listeners, logs an error
 * and shows a message made of the cfs_6 text, a space and the nickname.
 */
package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;

// timeout of the "FindContactQuery" lookup of a nickname
public class ContactQueryCallback implements Runnable
{
    public final AccountManager service;
    public final String name;

    public ContactQueryCallback(AccountManager service_, String name_)
    {
        this.service = service_;
        this.name = name_;
    }

    @Override
    public void run()
    {
        service.listeners.removeListener("FindContactQuery");
        Log.e("FIREBASESERVICE", "FindContact query timed out");
        service.showMessage(service.getString(R.string.cfs_6) + " " + name);
    }
}
