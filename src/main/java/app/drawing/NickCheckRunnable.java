/*
 * Removes the "NickCheck" listener from the account manager, then shows a fixed message and clears
 * loading when callbacks are attached.
 */
package app.drawing;

import com.jallelio.drawportal.R;

public class NickCheckRunnable implements Runnable {

    public final AccountManager owner;

    public NickCheckRunnable(AccountManager parent) {

        this.owner = parent;
    }

    @Override
    public void run() {

        owner.listeners.removeListener("NickCheck");

        // Without callbacks, only the listener removal happens.
        if (null != owner.callbacks) {

            owner.callbacks.showMessage(owner.getString(R.string.cfs_15));
            owner.callbacks.setLoading(false);
        }
    }

}
