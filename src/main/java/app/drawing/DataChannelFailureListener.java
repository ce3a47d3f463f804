/*
 * On an Exception, which it ignores, sends a fixed data-channel message to owner.logger.c and
 * shows the cfs_18 string through owner.showError.
 */
package app.drawing;

import com.jallelio.drawportal.R;

public class DataChannelFailureListener implements c.c.b.b.m.d_2 {

    public final AccountManager owner;

    public DataChannelFailureListener(AccountManager parent) {

        this.owner = parent;
    }

    @Override
    public void c(Exception e) {

        owner.logger.c("CFS - Error - RecordAndPrepareUser - failed to create data channel");
        owner.showError(owner.getString(R.string.cfs_18));
    }
}
