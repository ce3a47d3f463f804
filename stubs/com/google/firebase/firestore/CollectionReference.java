// Stand-in for Cloud Firestore's CollectionReference (never named in the code): a query over the documents of one collection.
package com.google.firebase.firestore;

import c.c.e.v.f0.m0;
import c.c.e.v.f_2;

import java.util.ArrayList;

public class CollectionReference extends c.c.e.v.u {

  public final String path;

  public CollectionReference(FirebaseFirestore firestore, String path) {
    super(new m0(path, null, new ArrayList<>(), new ArrayList<>(), -1, null, null, null), firestore);
    this.path = path;
  }

  /** document(id). */
  public f_2 d(String id) {
    return new f_2(b, path + "/" + id);
  }

  public f_2 document(String id) {
    return d(id);
  }
}
