// Stand-in for Cloud Messaging's RemoteMessage: a message as a Bundle; "gcm.n.*" keys carry its notification, the rest its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  /** The data payload: every entry that is not the message's own (google.*, gcm.*, from, collapse_key). */
  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
          && !key.equals("from") && !key.equals("collapse_key")) {
        data.put(key, (String) value);
      }
    }
    return data;
  }

  /** The notification payload, or null when the message has none. */
  public Notification getNotification() {
    for (String key : bundle.keySet()) {
      if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
        return new Notification();
      }
    }
    return null;
  }

  /** The notification part of a message. */
  public static class Notification {
    Notification() {
    }
  }
}
