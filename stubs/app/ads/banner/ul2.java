// Stand-in for the Mobile Ads SDK's internal response-info parcel (ul2): the id of one loaded ad.
package app.ads.banner;

public class ul2 {

  public final String responseId;

  public ul2(String responseId) {
    this.responseId = responseId;
  }
}
