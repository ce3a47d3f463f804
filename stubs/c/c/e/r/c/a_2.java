// Stand-in for Firebase Dynamic Links' DynamicLinkData (c.c.e.r.c.a_2), which an intent can carry as a Parcelable extra.
package c.c.e.r.c;

import android.os.Parcel;
import android.os.Parcelable;

public class a_2 implements Parcelable {

  public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
    @Override
    public a_2 createFromParcel(Parcel in) {
      return new a_2(in.readString());
    }

    @Override
    public a_2[] newArray(int size) {
      return new a_2[size];
    }
  };

  /** The deep link. */
  public final String e;

  public a_2(String deepLink) {
    e = deepLink;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(e);
  }
}
