// Stand-in for the measurement SDK client (c.c.b.b.h.l.i0): records events and user properties while collection is on.
package c.c.b.b.h.l;

import android.os.Bundle;
import android.util.Log;

import c.c.b.b.m.i;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class i0 {

  private static final String TAG = "Analytics";

  /** The executor the client's work runs on. */
  public final Executor c_4 = i.a;

  /** The events logged while collection was on, as name and parameters. */
  public final List<Map.Entry<String, Bundle>> events = new ArrayList<>();
  /** The user properties set. */
  public final Map<String, Object> userProperties = new HashMap<>();
  volatile boolean collectionEnabled = true;

  public synchronized void logEvent(String name, Bundle params) {
    if (!collectionEnabled) {
      Log.d(TAG, "Collection disabled, event dropped: " + name);
      return;
    }
    events.add(new HashMap.SimpleEntry<>(name, params));
    Log.d(TAG, "Event " + name + " " + params);
  }

  /** setUserProperty(origin, name, value, isApp): a null value clears the property. */
  public synchronized void i(String origin, String name, Object value, boolean isApp) {
    if (value == null) {
      userProperties.remove(name);
    } else {
      userProperties.put(name, value);
    }
    Log.d(TAG, "User property " + name + " = " + value);
  }
}
