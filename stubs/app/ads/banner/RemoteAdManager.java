// Stand-in for the Mobile Ads SDK's remote ad manager (the type of fm2.h and hm2.e): holds the one ad loaded, if any.
package app.ads.banner;

import android.os.RemoteException;

public class RemoteAdManager {

  /** The loaded ad's response; null until an ad loads, and again once an interstitial is shown. */
  public ul2 response;

  /** Whether an ad is loading: never, as the stand-in's ads load at once. */
  public boolean C() throws RemoteException {
    return false;
  }

  /** Whether an ad is loaded. */
  public boolean G0() throws RemoteException {
    return response != null;
  }

  public ul2 m() throws RemoteException {
    return response;
  }
}
