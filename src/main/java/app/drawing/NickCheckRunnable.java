package app.drawing;

import com.jallelio.drawportal.R;

public class NickCheckRunnable implements Runnable {

    public final AccountManager owner;

    public NickCheckRunnable(AccountManager parent) {

        this.owner = parent;
    }

    @Override
    public void run() {

        owner.eventLogger.c("NickCheck");

        if (null != owner.listener) {

            owner.listener.showMessage(owner.getString(R.string.cfs_15));
            owner.listener.setLoading(false);
        }
    }

}
