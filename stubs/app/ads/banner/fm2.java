// Stand-in for the Mobile Ads SDK's internal banner ad manager (fm2).
package app.ads.banner;

public class fm2 {

  public final RemoteAdManager h = new RemoteAdManager();
}
