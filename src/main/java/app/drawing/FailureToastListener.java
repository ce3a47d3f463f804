/*
 * When the task it is attached to fails, shows the service's error with the cfs_10 string
 * resource; the exception itself is neither logged nor inspected.
 */
package app.drawing;

import com.jallelio.drawportal.R;

public class FailureToastListener implements c.c.b.b.m.d_2 {
    public final AccountManager service;

    public FailureToastListener(AccountManager service) {
        this.service = service;
    }

    @Override
    public void c(Exception e) {
        AccountManager accountManager = this.service;
        accountManager.showError(accountManager.getString(R.string.cfs_10));
    }
}
