// Stand-in for Cloud Firestore's Query (c.c.e.v.u): a core query and the store it runs against.
package c.c.e.v;

import c.c.e.v.f0.m0;
import c.c.e.v.f0.t;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

public class u {

  public final m0 a;
  public final FirebaseFirestore b;

  public u(m0 query, FirebaseFirestore firestore) {
    this.a = query;
    this.b = firestore;
  }

  /** validateDisjunctiveFilterElements: 'in'-style filters take a list of 1 to 10 values. */
  public void b(Object value, t.a_2 op) {
    if (!(value instanceof List) || ((List<?>) value).isEmpty()) {
      throw new IllegalArgumentException("Invalid Query. A non-empty array is required for '" + op.d + "' filters.");
    }
    if (((List<?>) value).size() > 10) {
      throw new IllegalArgumentException("Invalid Query. '" + op.d + "' filters support a maximum of 10 elements in the value array.");
    }
  }

  /** parseDocumentIdValue: a document id of this collection, or a reference, as the key it names. */
  public c.c.f.a.s a(Object value) {
    if (value instanceof f_2) {
      return new c.c.f.a.s(((f_2) value).path);
    }
    if (!(value instanceof String) || ((String) value).isEmpty() || ((String) value).contains("/")) {
      throw new IllegalArgumentException("Invalid query. When querying with FieldPath.documentId() you must provide a valid document ID, but it was '" + value + "'.");
    }
    return new c.c.f.a.s(a.e + "/" + value);
  }

  /** validateHasExplicitOrderByForLimitToLast: this store has no limitToLast, so there is nothing to check. */
  public void c() {
  }
}
