// Stand-in for Firebase Auth's ActionCodeSettings (c.c.e.m.a_2) and its builder a_3.
package c.c.e.m;

import android.os.Parcel;
import android.os.Parcelable;

public class a_2 implements Parcelable {

  /** ActionCodeSettings.Builder. */
  public static class a_3 {
    /** url */
    public String a;
    /** androidPackageName */
    public String c;
    /** androidInstallApp */
    public boolean d;
    /** androidMinimumVersion */
    public String e;
    /** handleCodeInApp */
    public boolean f;
  }

  public final String url;
  public final String androidPackageName;
  public final boolean androidInstallApp;
  public final String androidMinimumVersion;
  public final boolean handleCodeInApp;

  public a_2(a_3 builder) {
    this(builder.a, builder.c, builder.d, builder.e, builder.f);
  }

  private a_2(String url, String androidPackageName, boolean androidInstallApp, String androidMinimumVersion,
      boolean handleCodeInApp) {
    this.url = url;
    this.androidPackageName = androidPackageName;
    this.androidInstallApp = androidInstallApp;
    this.androidMinimumVersion = androidMinimumVersion;
    this.handleCodeInApp = handleCodeInApp;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes just these five fields with plain Parcel calls, unlike Firebase's class, which uses its
   * safe-parcel format and also carries iOS bundle and dynamic-link settings.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(url);
    out.writeString(androidPackageName);
    out.writeInt(androidInstallApp ? 1 : 0);
    out.writeString(androidMinimumVersion);
    out.writeInt(handleCodeInApp ? 1 : 0);
  }

  public static final Creator<a_2> CREATOR = new Creator<a_2>() {
    @Override
    public a_2 createFromParcel(Parcel in) {
      return new a_2(in.readString(), in.readString(), in.readInt() != 0, in.readString(), in.readInt() != 0);
    }

    @Override
    public a_2[] newArray(int size) {
      return new a_2[size];
    }
  };
}
