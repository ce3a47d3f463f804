// Stand-in for the Mobile Ads SDK's internal interstitial ad manager (hm2).
package app.ads.banner;

public class hm2 {

  public final RemoteAdManager e = new RemoteAdManager();
}
