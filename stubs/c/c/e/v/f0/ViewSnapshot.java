// Stand-in for Cloud Firestore's core ViewSnapshot (never named in the code): a query's documents in order.
package c.c.e.v.f0;

import c.c.e.v.h0.d_2;

import java.util.List;

public class ViewSnapshot {

  /** The documents (the library's DocumentSet). */
  public final List<d_2> b;

  public ViewSnapshot(List<d_2> documents) {
    this.b = documents;
  }
}
