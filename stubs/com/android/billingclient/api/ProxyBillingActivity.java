// Stand-in for Play Billing's ProxyBillingActivity: the stand-in store never opens a store screen.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
