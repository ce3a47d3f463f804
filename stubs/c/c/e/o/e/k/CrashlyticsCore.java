// Stand-in for Firebase Crashlytics' CrashlyticsCore (unnamed in the code; field d_2.a): keeps the custom keys.
package c.c.e.o.e.k;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashlyticsCore {

  public final w g = new w();
  private final Map<String, String> keys = new HashMap<>();

  /** setCustomKey(key, value). */
  public void d(String key, String value) {
    synchronized (keys) {
      keys.put(key, value);
    }
    Log.d("Crashlytics", "Key " + key + " = " + value);
  }
}
