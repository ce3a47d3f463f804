// Stand-in for Firebase Realtime Database's Query (c.c.e.p.p): a path plus ordering by value, equalTo and limitToFirst.
package c.c.e.p;

import c.c.e.p.b0.IndexedNode;
import c.c.e.p.b0.Node;
import c.c.e.p.b0.m;
import c.c.e.p.z.EventRegistration;
import c.c.e.p.z.s0;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class p {

  /** The database that holds the data (the library's Repo). */
  public final FirebaseDatabase a;
  public final List<String> path;
  private final boolean byValue;
  private final Object equalTo;
  private final int limit;

  public p(FirebaseDatabase repo, List<String> path, boolean byValue, Object equalTo, int limit) {
    this.a = repo;
    this.path = path;
    this.byValue = byValue;
    this.equalTo = equalTo;
    this.limit = limit;
  }

  /** equalTo(value), on the ordering chosen before. */
  public p b(String value) {
    return new p(a, path, byValue, value, limit);
  }

  /** limitToFirst(count). */
  public p d(int count) {
    return new p(a, path, byValue, equalTo, count);
  }

  /** The query's spec: the query itself, which is immutable. */
  public p c() {
    // The library returns a separate QuerySpec object here.
    return this;
  }

  /** addEventRegistration. */
  public void a(EventRegistration registration) {
    a.add(registration);
  }

  /** removeEventRegistration. */
  public void g(EventRegistration registration) {
    a.remove(registration);
  }

  /** removeEventListener(listener). */
  public void f(v listener) {
    a.remove(new s0(a, listener, this));
  }

  /** The query's current result. */
  public c_2 snapshot() {
    Object raw = a.read(path);
    List<m> children = new ArrayList<>();
    if (raw instanceof Map) {
      for (Map.Entry<String, Object> entry : ((Map<String, Object>) raw).entrySet()) {
        // The filter compares each child's own value even when no value ordering was chosen,
        // whereas the library then matches on priority.
        if (equalTo == null || equalTo.equals(entry.getValue())) {
          children.add(new m(entry.getKey(), new Node(entry.getValue())));
        }
      }
    }
    if (byValue) {
      children.sort((x, y) -> {
        int byValues = compareValues(x.node.raw, y.node.raw);
        return byValues != 0 ? byValues : x.name.compareTo(y.name);
      });
    }
    if (limit > 0 && children.size() > limit) {
      children = new ArrayList<>(children.subList(0, limit));
    }
    if (byValue || equalTo != null || limit > 0) {
      TreeMap<String, Object> kept = new TreeMap<>();
      for (m child : children) {
        kept.put(child.name, child.node.raw);
      }
      raw = kept.isEmpty() ? null : kept;
    }
    String key = path.isEmpty() ? null : path.get(path.size() - 1);
    return new com.google.firebase.database.DataSnapshot(key, new IndexedNode(new Node(raw), children));
  }

  /** Order of values: booleans, then numbers, then strings, then objects; within a kind, natural order. */
  private static int compareValues(Object x, Object y) {
    int kinds = kind(x) - kind(y);
    if (kinds != 0) {
      return kinds;
    }
    if (x instanceof Number) {
      return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
    }
    return x instanceof Comparable ? ((Comparable<Object>) x).compareTo(y) : 0;
  }

  private static int kind(Object value) {
    return value instanceof Boolean ? 0 : value instanceof Number ? 1 : value instanceof String ? 2 : 3;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof p)) {
      return false;
    }
    p query = (p) other;
    return a == query.a && path.equals(query.path) && byValue == query.byValue
        && Objects.equals(equalTo, query.equalTo) && limit == query.limit;
  }

  @Override
  public int hashCode() {
    return Objects.hash(path, byValue, equalTo, limit);
  }
}
