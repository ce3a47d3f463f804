// Stand-in for Firebase Remote Config's ConfigGetParameterHandler (c.c.e.f0.n.m): reads values from a cache.
package c.c.e.f0.n;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class m {

  /** The activated values. */
  public final ConfigCacheClient c_4;
  /** The defaults. */
  public final ConfigCacheClient d;

  public m(ConfigCacheClient activated, ConfigCacheClient defaults) {
    c_4 = activated;
    d = defaults;
  }

  /** The container the cache holds, or null. */
  public static f_2 b(ConfigCacheClient cache) {
    return cache.b().m();
  }

  /** The keys the cache holds. */
  public static Set<String> d(ConfigCacheClient cache) {
    f_2 container = b(cache);
    if (container == null) {
      return Collections.emptySet();
    }
    Set<String> keys = new HashSet<>();
    for (Iterator<String> it = container.configs.keys(); it.hasNext(); ) {
      keys.add(it.next());
    }
    return keys;
  }

  /** The string the cache holds for the key, or null. */
  public static String f(ConfigCacheClient cache, String key) {
    f_2 container = b(cache);
    return container == null ? null : container.configs.optString(key, null);
  }

  /** The double the cache holds for the key, or null when absent or not a number. */
  public static Double c(ConfigCacheClient cache, String key) {
    String value = f(cache, key);
    if (value == null) {
      return null;
    }
    try {
      return Double.valueOf(value);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** Tells the value listeners that a key was read; no listener is registered here. */
  public void a(String key, f_2 container) {
  }

  /** Logs that no value of the type exists for the key. */
  public static void h(String key, String type) {
    Log.w("FirebaseRemoteConfig", "No value of type '" + type + "' exists for parameter key '" + key + "'.");
  }
}
