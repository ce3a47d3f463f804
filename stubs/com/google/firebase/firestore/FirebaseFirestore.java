// Stand-in for Cloud Firestore's FirebaseFirestore, with its minified members: one in-memory store for the whole process.
package com.google.firebase.firestore;

import c.c.e.v.f0.a0;

public class FirebaseFirestore {

  private static FirebaseFirestore instance;

  /** Turns the app's values into stored data. */
  public final UserDataReader f = new UserDataReader();
  /** The client that holds the documents and the listeners. */
  public final a0 h = new a0();

  private FirebaseFirestore() {
  }

  public static synchronized FirebaseFirestore getInstance() {
    if (instance == null) {
      instance = new FirebaseFirestore();
    }
    return instance;
  }

  /** getInstance(). */
  public static FirebaseFirestore b() {
    return getInstance();
  }

  /** collection(path). */
  public CollectionReference a(String path) {
    return new CollectionReference(this, path);
  }

  public CollectionReference collection(String path) {
    return a(path);
  }
}
