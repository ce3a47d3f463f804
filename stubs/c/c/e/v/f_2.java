// Stand-in for Cloud Firestore's DocumentReference (c.c.e.v.f_2), with its real-named members.
package c.c.e.v;

import android.app.Activity;

import c.c.b.b.h.i.ij;
import c.c.b.b.m.d0;
import c.c.e.v.f0.ViewSnapshot;
import c.c.e.v.f0.a0;
import c.c.e.v.f0.h0;
import c.c.e.v.f0.l;
import c.c.e.v.f0.m0;
import c.c.e.v.f0.n0;
import c.c.e.v.f0.y;
import c.c.e.v.k0.b_2;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SnapshotMetadata;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class f_2 {

  public final FirebaseFirestore firestore;
  public final String path;

  public f_2(FirebaseFirestore firestore, String path) {
    this.firestore = firestore;
    this.path = path;
  }

  /** collection(id). */
  public CollectionReference b(String id) {
    // No check on the id here: a null id gives a path ending in "/null", where Firestore's
    // collection() throws on a null path.
    return new CollectionReference(firestore, path + "/" + id);
  }

  public CollectionReference collection(String id) {
    return b(id);
  }

  /** set(data): replaces the document; the task completes once stored. */
  public d0<Void> e(Object data) {
    firestore.h.write(path, firestore.f.parseSetData(data));
    return ij.H0(null);
  }

  public d0<Void> set(Object data) {
    return e(data);
  }

  /** delete(). */
  public d0<Void> c() {
    firestore.h.write(path, null);
    return ij.H0(null);
  }

  public d0<Void> delete() {
    return c();
  }

  /** getPath(). */
  public String d() {
    return path;
  }

  /** addSnapshotListenerInternal: the listener hears the document now and after each change, until removed. */
  public q a(Executor executor, c.c.e.v.f0.r.a_2 options, Activity activity, EventListener<DocumentSnapshot> listener) {
    m0 query = new m0(path, null, new ArrayList<>(), new ArrayList<>(), -1, null, null, null);
    l<ViewSnapshot> async = new l<>(executor, view -> listener.onEvent(new DocumentSnapshot(firestore, path,
        view.b.isEmpty() ? null : view.b.get(0), new SnapshotMetadata(false))));
    a0 client = firestore.h;
    n0 queryListener = new n0(query, options, async);
    client.c_4.a(new b_2(new y(client, queryListener)));
    return new h0(client, queryListener, async);
  }
}
