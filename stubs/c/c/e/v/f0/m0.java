// Stand-in for Cloud Firestore's core Query (c.c.e.v.f0.m0): a collection or document path, filters, order and limit.
package c.c.e.v.f0;

import c.c.e.v.h0.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class m0 {

  public final List<OrderBy> a;
  public final List<t> d;
  /** The collection's or document's path. */
  public final String e;
  /** The collection group: none here. */
  public final String f;
  /** The limit, or -1 for none. */
  public final long g;
  /** Limit type, start and end bounds: the app sets none, so they are only carried along. */
  public final Object h;
  public final Object i;
  public final Object j_2;

  public m0(String path, String collectionGroup, List<t> filters, List<OrderBy> orderBy, long limit,
      Object limitType, Object startAt, Object endAt) {
    this.e = path;
    this.f = collectionGroup;
    this.d = filters;
    this.a = orderBy;
    this.g = limit;
    this.h = limitType;
    this.i = startAt;
    this.j_2 = endAt;
  }

  /** The field of the inequality filter, or null. */
  public c.c.e.v.h0.j g() {
    for (t filter : d) {
      if (filter instanceof s && ((s) filter).c()) {
        return ((s) filter).c_4;
      }
    }
    return null;
  }

  /** The first orderBy field, or null. */
  public c.c.e.v.h0.j c() {
    return a.isEmpty() ? null : a.get(0).b;
  }

  /** isDocumentQuery: the path names a document and there are no filters. */
  public boolean i() {
    return e.split("/").length % 2 == 0 && f == null && d.isEmpty();
  }

  public boolean matches(d_2 document) {
    String parent = document.key.substring(0, document.key.lastIndexOf('/'));
    if (!(i() ? document.key.equals(e) : parent.equals(e))) {
      return false;
    }
    for (t filter : d) {
      if (!filter.matches(document)) {
        return false;
      }
    }
    return true;
  }

  /** Sorts by the orderBy fields, then by path, and applies the limit. */
  public List<d_2> order(List<d_2> documents) {
    List<d_2> sorted = new ArrayList<>(documents);
    sorted.sort((x, y) -> {
      for (OrderBy order : a) {
        int byField = s.compare(x.get(order.b), y.get(order.b));
        if (byField != 0) {
          return byField;
        }
      }
      return x.key.compareTo(y.key);
    });
    return g >= 0 && sorted.size() > g ? new ArrayList<>(sorted.subList(0, (int) g)) : sorted;
  }
}
