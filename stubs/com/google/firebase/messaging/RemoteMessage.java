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

  /** Builds an upstream message: the recipient and its data. */
  public static class Builder {

    private final Bundle bundle = new Bundle();

    public Builder(String to) {
      bundle.putString("google.to", to);
    }

    public Builder addData(String key, String value) {
      bundle.putString(key, value);
      return this;
    }

    public RemoteMessage build() {
      return new RemoteMessage(new Bundle(bundle));
    }
  }
}
