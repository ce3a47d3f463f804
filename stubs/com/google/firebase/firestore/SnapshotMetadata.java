// Stand-in for Cloud Firestore's SnapshotMetadata: where a snapshot came from.
package com.google.firebase.firestore;

public class SnapshotMetadata {

  /** isFromCache: the store is in memory, so every snapshot is current. */
  public final boolean b;

  public SnapshotMetadata(boolean fromCache) {
    b = fromCache;
  }

  public boolean isFromCache() {
    return b;
  }
}
