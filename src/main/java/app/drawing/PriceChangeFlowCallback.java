/*
 * Receives the outcome of a subscription price change confirmation and stores the new price
 * through canvasPrefs when the response code is 0 or 1; any other code stores nothing, so the old
 * cached price stays.
 */
package app.drawing;

import com.jallelio.drawportal.MainActivity;

public class PriceChangeFlowCallback implements c.a.a.a.i {
    public final MainActivity activity;
    public final long newPrice;
    public final String newSku;
    public final String sku;

    /**
     * SkuDetailsListener passes the user id as sku and the subscription sku as newSku, matching
     * the keys canvasPrefs.getPrice reads.
     */
    public PriceChangeFlowCallback(MainActivity activity, String sku, String newSku, long newPrice) {
        this.activity = activity;
        this.sku = sku;
        this.newSku = newSku;
        this.newPrice = newPrice;
    }

    public void a(c.a.a.a.h_2 response) {
        if (response.a == 0) {
            this.activity.canvasPrefs.savePrice(this.sku, this.newSku, this.newPrice);
        } else if (response.a == 1) {
            this.activity.canvasPrefs.savePrice(this.sku, this.newSku, this.newPrice);
        }
    }
}
