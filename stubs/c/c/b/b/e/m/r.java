// Stand-in for Play services' Preconditions (c.c.b.b.e.m.r), holding merged statics: an intent-extra reader and an ads log helper.
package c.c.b.b.e.m;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

public final class r {

  /** checkNotNull(value, message). */
  public static <T> T o(T value, String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
    return value;
  }

  /** Reads the Parcelable extra of that name, or null when absent. */
  public static <T extends Parcelable> T F(Intent intent, String name, Parcelable.Creator<T> creator) {
    return intent.getParcelableExtra(name);
  }

  /** Logs an ads error. */
  public static void u3(String message, Throwable error) {
    Log.w("Ads", message, error);
  }
}
