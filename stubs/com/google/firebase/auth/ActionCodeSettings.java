// Stand-in for Firebase Auth's ActionCodeSettings and its Builder (the builder under its minified field names).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionCodeSettings implements Parcelable {

  public static class Builder {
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

  private final String url;
  private final String androidPackageName;
  private final boolean androidInstallApp;
  private final String androidMinimumVersion;
  private final boolean handleCodeInApp;

  public ActionCodeSettings(Builder builder) {
    this(builder.a, builder.c, builder.d, builder.e, builder.f);
  }

  private ActionCodeSettings(String url, String androidPackageName, boolean androidInstallApp,
      String androidMinimumVersion, boolean handleCodeInApp) {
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

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(url);
    out.writeString(androidPackageName);
    out.writeInt(androidInstallApp ? 1 : 0);
    out.writeString(androidMinimumVersion);
    out.writeInt(handleCodeInApp ? 1 : 0);
  }

  public static final Creator<ActionCodeSettings> CREATOR = new Creator<ActionCodeSettings>() {
    @Override
    public ActionCodeSettings createFromParcel(Parcel in) {
      return new ActionCodeSettings(in.readString(), in.readString(), in.readInt() != 0, in.readString(),
          in.readInt() != 0);
    }

    @Override
    public ActionCodeSettings[] newArray(int size) {
      return new ActionCodeSettings[size];
    }
  };
}
