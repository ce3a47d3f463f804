/*
 * Receives the in-app product details requested by BillingSetupListener. On response code 0 it
 * replaces activity.contacts with a copy of the list and logs each product; on any other code the
 * previous activity.contacts stays as it was and only the failure is logged.
 */
package app.drawing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jallelio.drawportal.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductListListener implements SkuDetailsResponseListener
{
    public final MainActivity activity;

    public ProductListListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                     List<SkuDetails> list)
    {
        if (billingResult.getResponseCode() == 0)
        {
            // A new ArrayList means activity.contacts does not share the list passed in.
            activity.contacts = new ArrayList<>(list);
            for (SkuDetails item : list)
            {
                activity.logger.c("GetAvailProducts found INAPP product: " + item.b() + " " + item.a());
            }
        }
        else
            activity.logger.c("GetAvailProducts - failed to get inapp product list: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }
}
