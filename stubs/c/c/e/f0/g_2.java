// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (c.c.e.f0.g_2): the app's defaults plus activated values.
package c.c.e.f0;

import android.content.Context;

import c.c.b.b.m.i;
import c.c.e.f0.n.ConfigCacheClient;
import c.c.e.f0.n.ConfigMetadataClient;
import c.c.e.f0.n.k;
import c.c.e.f0.n.m;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.Executor;
import java.util.regex.Pattern;

public class g_2 {

  private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
  private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

  private static g_2 instance;

  /** The executor of the config work. */
  public final Executor b = i.a;
  /** The defaults. */
  public final ConfigCacheClient e = new ConfigCacheClient();
  /** The fetch handler. */
  public final k f;
  /** The get-parameter handler, over the activated values and the defaults. */
  public final m g;
  private final FirebaseApp app;

  private g_2(FirebaseApp app) {
    this.app = app;
    ConfigMetadataClient metadata = new ConfigMetadataClient(
        app.getApplicationContext().getSharedPreferences("frc_firebase_settings", Context.MODE_PRIVATE));
    f = new k(b, new ConfigCacheClient(), metadata);
    g = new m(new ConfigCacheClient(), e);
  }

  /** getInstance() of the default app. */
  public static synchronized g_2 b() {
    FirebaseApp app = FirebaseApp.getInstance();
    if (instance == null || instance.app != app) {
      instance = new g_2(app);
    }
    return instance;
  }

  /** getBoolean(key): activated value, else default, else false. */
  public boolean a(String key) {
    for (ConfigCacheClient source : new ConfigCacheClient[] {g.c_4, g.d}) {
      String value = m.f(source, key);
      if (value != null && TRUE.matcher(value).matches()) {
        return true;
      }
      if (value != null && FALSE.matcher(value).matches()) {
        return false;
      }
    }
    m.h(key, "Boolean");
    return false;
  }

  /** getLong(key): activated value, else default, else 0. */
  public long c(String key) {
    for (ConfigCacheClient source : new ConfigCacheClient[] {g.c_4, g.d}) {
      String value = m.f(source, key);
      if (value != null) {
        try {
          return Long.parseLong(value);
        } catch (NumberFormatException e) {
          // not a long: the next source is asked
        }
      }
    }
    m.h(key, "Long");
    return 0L;
  }

  /** getString(key): activated value, else default, else "". */
  public String d(String key) {
    for (ConfigCacheClient source : new ConfigCacheClient[] {g.c_4, g.d}) {
      String value = m.f(source, key);
      if (value != null) {
        return value;
      }
    }
    m.h(key, "String");
    return "";
  }
}
