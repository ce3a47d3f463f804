// Stand-in for Cloud Firestore's DocumentSnapshot under its real name (a c.c.e.v.g_2); every document snapshot is one of these.
package com.google.firebase.firestore;

import c.c.e.v.h0.d_2;

public class DocumentSnapshot extends c.c.e.v.g_2 {

  public DocumentSnapshot(FirebaseFirestore firestore, String path, d_2 document, SnapshotMetadata metadata) {
    super(firestore, path, document, metadata);
  }

  public SnapshotMetadata getMetadata() {
    return d;
  }

  public boolean exists() {
    return a();
  }

  /** The field as a Long, or null when the document or field is missing. */
  public Long getLong(String field) {
    Object value = document == null ? null : document.data.get(field);
    return value == null ? null : ((Number) value).longValue();
  }
}
