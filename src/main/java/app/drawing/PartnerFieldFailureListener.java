/*
 * Failure callback for creating a partner field: logs the failure, then shows the owner's error
 * text followed by the stored partner name.
 */
package app.drawing;

import com.jallelio.drawportal.R;

public class PartnerFieldFailureListener implements c.c.b.b.m.d_2 {

    public final AccountManager owner;
    public final String partnerName;

    public PartnerFieldFailureListener(AccountManager parent, String partner) {

        this.owner = parent;
        // Kept so the error message can name the partner that failed.
        this.partnerName = partner;
    }

    @Override
    public void c(Exception e) {

        owner.logger.c("CFS - Error - failed to create partner field");
        owner.showError(owner.getString(R.string.cfs_error_3) + " " + partnerName);
    }
}
