// Stand-in for Cloud Messaging's FirebaseMessaging, with its minified members: the token is made on the device.
package com.google.firebase.messaging;

import c.c.e.d0.FirebaseInstanceId;

public class FirebaseMessaging {

  private static FirebaseMessaging instance;

  /** The instance id that holds the token. */
  public final FirebaseInstanceId c_4 = new FirebaseInstanceId();

  /** getInstance(). */
  public static synchronized FirebaseMessaging a() {
    if (instance == null) {
      instance = new FirebaseMessaging();
    }
    return instance;
  }
}
