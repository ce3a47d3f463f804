// Stand-in for Cloud Firestore's QuerySnapshot, with its minified members: the documents a query matched.
package com.google.firebase.firestore;

import c.c.e.v.f0.ViewSnapshot;
import c.c.e.v.h0.d_2;

public class QuerySnapshot {

  public final ViewSnapshot e;
  public final SnapshotMetadata g = new SnapshotMetadata(false);
  private final FirebaseFirestore firestore;

  public QuerySnapshot(ViewSnapshot view, FirebaseFirestore firestore) {
    this.e = view;
    this.firestore = firestore;
  }

  /** convertDocument. */
  public DocumentSnapshot c(d_2 document) {
    return new DocumentSnapshot(firestore, document.key, document, g);
  }
}
