// Stand-in for Cloud Firestore's EventListener (never named in the code); the in-memory store raises no errors.
package com.google.firebase.firestore;

public interface EventListener<T> {
  void onEvent(T value);
}
