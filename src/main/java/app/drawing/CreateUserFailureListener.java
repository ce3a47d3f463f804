/*
 * On an Exception, which it ignores, sends a fixed write-failure message to owner.logger.c and
 * shows the cfs_16 string through owner.showError; nothing else changes.
 */
package app.drawing;

import com.jallelio.drawportal.R;

public class CreateUserFailureListener implements c.c.b.b.m.d_2 {

    public final AccountManager owner;

    public CreateUserFailureListener(AccountManager parent) {

        this.owner = parent;
    }

    @Override
    public void c(Exception e) {

        owner.logger.c("CFS - Error - RecordAndPrepareUser - failed to write user data");
        owner.showError(owner.getString(R.string.cfs_16));
    }
}
