/*
 * On an Exception, shows the cfs_error_4 string with " (err code 4)" appended; unlike the sibling
 * owner callbacks, nothing is sent to the logger.
 */
package app.drawing;

import com.jallelio.drawportal.R;

public class ErrorCode4Listener implements c.c.b.b.m.d_2 {

    public final AccountManager owner;

    public ErrorCode4Listener(AccountManager parent) {

        this.owner = parent;
    }

    @Override
    public void c(Exception e) {

        owner.showError(owner.getString(R.string.cfs_error_4) + " (err code 4)");
    }
}
