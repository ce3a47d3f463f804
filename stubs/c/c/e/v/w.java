// Stand-in for Cloud Firestore's QuerySnapshot (c.c.e.v.w): the documents a query matched.
package c.c.e.v;

import c.c.e.v.f0.ViewSnapshot;
import c.c.e.v.h0.d_2;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SnapshotMetadata;

public class w {

  public final ViewSnapshot e;
  public final SnapshotMetadata g = new SnapshotMetadata(false);
  private final FirebaseFirestore firestore;

  public w(ViewSnapshot view, FirebaseFirestore firestore) {
    this.e = view;
    this.firestore = firestore;
  }

  /** convertDocument. */
  public DocumentSnapshot c(d_2 document) {
    return new DocumentSnapshot(firestore, document.key, document, g);
  }
}
