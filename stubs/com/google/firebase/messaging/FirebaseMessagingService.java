// Stand-in for Cloud Messaging's FirebaseMessagingService: the Service the host hands messages and new tokens to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  /** A message arrived; the app overrides this. */
  public void onMessageReceived(RemoteMessage message) {
  }

  /** The token changed; the app overrides this. */
  public void onNewToken(String token) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
