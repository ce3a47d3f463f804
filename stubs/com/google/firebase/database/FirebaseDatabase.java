// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree per database URL, shared by the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import c.c.e.p.c_2;
import c.c.e.p.z.EventRegistration;
import c.c.e.p.z.z0.n.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

  private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<EventRegistration> registrations = new ArrayList<>();
  /** The whole tree: TreeMaps for inner nodes, String, Long, Double or Boolean leaves; never changed in place. */
  private Object root;

  public static FirebaseDatabase getInstance() {
    return getInstance("");
  }

  /** The database at this URL; each URL (a shard) has its own tree. */
  public static synchronized FirebaseDatabase getInstance(String url) {
    FirebaseDatabase database = instances.get(url);
    if (database == null) {
      database = new FirebaseDatabase();
      instances.put(url, database);
    }
    return database;
  }

  public DatabaseReference getReference(String path) {
    return b(path);
  }

  /** getReference(path). */
  public DatabaseReference b(String path) {
    List<String> segments = new ArrayList<>();
    for (String part : path.split("/")) {
      if (!part.isEmpty()) {
        segments.add(part);
      }
    }
    return new DatabaseReference(this, segments);
  }

  /** The raw node at the path, or null. */
  public synchronized Object read(List<String> path) {
    Object node = root;
    for (String key : path) {
      node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
    }
    return node;
  }

  /** Replaces the node at the path (null removes it), then raises the events the change causes. */
  public synchronized void write(List<String> path, Object value) {
    root = put(root, path, 0, normalize(a_2.convertToPlainJavaTypes(value), System.currentTimeMillis()));
    for (EventRegistration registration : new ArrayList<>(registrations)) {
      raise(registration);
    }
  }

  /** addEventRegistration: the listener hears the current value, then every change. */
  public synchronized void add(EventRegistration registration) {
    registrations.add(registration);
    raise(registration);
  }

  /** removeEventRegistration: drops the registrations equal to this one; queued events are not delivered. */
  public synchronized void remove(EventRegistration registration) {
    registrations.removeAll(Collections.singleton(registration));
  }

  private void raise(EventRegistration registration) {
    c_2 previous = registration.last;
    c_2 current = registration.spec.snapshot();
    if (previous != null && Objects.equals(previous.a.d.raw, current.a.d.raw)) {
      return;
    }
    registration.last = current;
    main.post(() -> {
      boolean active;
      synchronized (this) {
        active = registrations.contains(registration);
      }
      if (active) {
        registration.deliver(previous, current);
      }
    });
  }

  private static Object put(Object node, List<String> path, int index, Object value) {
    if (index == path.size()) {
      return value;
    }
    TreeMap<String, Object> children = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
    String key = path.get(index);
    Object child = put(children.get(key), path, index + 1, value);
    if (child == null) {
      children.remove(key);
    } else {
      children.put(key, child);
    }
    return children.isEmpty() ? null : children;
  }

  /** Plain values to tree nodes: lists become index-keyed children, ServerValue.TIMESTAMP the write time, empty nodes nothing. */
  private static Object normalize(Object value, long now) {
    if (ServerValue.TIMESTAMP.equals(value)) {
      return now;
    }
    if (value instanceof List) {
      TreeMap<String, Object> indexed = new TreeMap<>();
      List<?> list = (List<?>) value;
      for (int i = 0; i < list.size(); i++) {
        indexed.put(String.valueOf(i), list.get(i));
      }
      value = indexed;
    }
    if (value instanceof Map) {
      TreeMap<String, Object> children = new TreeMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        Object child = normalize(entry.getValue(), now);
        if (child != null) {
          children.put(String.valueOf(entry.getKey()), child);
        }
      }
      return children.isEmpty() ? null : children;
    }
    return value;
  }
}
