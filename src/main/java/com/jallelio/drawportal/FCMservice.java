/*
 * Relays Firebase Cloud Messaging events to the app's own components as broadcasts limited to this
 * package. An incoming message is forwarded only when it has both a notification and a nonempty
 * data map, with its known data keys copied into intent extras. A new registration token is
 * forwarded as the FCMtoken extra.
 */
package com.jallelio.drawportal;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMservice extends FirebaseMessagingService {

  @Override
  public void
  onMessageReceived (RemoteMessage msg) {
    FirebaseCrashlytics.getInstance().log("FCM msg received");
    Map<String, String> data = msg.getData();
    // A message with only data, or only a notification, is logged to Crashlytics but never
    // broadcast.
    if (msg.getNotification() != null && !data.isEmpty()) {
      Intent intent = new Intent();
      // Absent keys are simply skipped, so receivers must treat each extra as optional; data keys
      // outside this list are dropped.
      if (data.get("title") != null) intent.putExtra("title", data.get("title"));
      if (data.get("body") != null) intent.putExtra("body", data.get("body"));
      if (data.get("body2") != null) intent.putExtra("body2", data.get("body2"));
      if (data.get("titleLocKey") != null) intent.putExtra("titleLocKey", data.get("titleLocKey"));
      if (data.get("bodyLocKey") != null) intent.putExtra("bodyLocKey", data.get("bodyLocKey"));
      if (data.get("bodyLocArgs") != null) intent.putExtra("bodyLocArgs", data.get("bodyLocArgs"));
      if (data.get("sender") != null) intent.putExtra("sender", data.get("sender"));
      if (data.get("arg") != null) intent.putExtra("arg", data.get("arg"));
      intent.setAction("com.jallelio.drawportal.onMessageReceived");
      // setPackage restricts delivery to receivers inside this app, and the action string is what
      // those receivers filter on.
      intent.setPackage(getPackageName());
      sendBroadcast(intent);
    }
  }

  @Override
  public void
  onNewToken (String token) {
    // The token reaches the app only through this broadcast; this method stores nothing itself.
    Log.d("FCMservice", "New token: " + token);
    Intent intent = new Intent();
    intent.putExtra("FCMtoken", token);
    intent.setAction("com.jallelio.drawportal.onNewToken");
    intent.setPackage(getPackageName());
    sendBroadcast(intent);
  }
}
