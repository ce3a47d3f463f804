// Stand-in for Cloud Firestore's DocumentSnapshot, with its minified members.
package com.google.firebase.firestore;

import c.c.e.v.f_2;
import c.c.e.v.h0.d_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {

  public final SnapshotMetadata d;
  private final FirebaseFirestore firestore;
  private final String path;
  /** The document, or null when it doesn't exist. */
  private final d_2 document;

  public DocumentSnapshot(FirebaseFirestore firestore, String path, d_2 document, SnapshotMetadata metadata) {
    this.firestore = firestore;
    this.path = path;
    this.document = document;
    this.d = metadata;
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

  /** exists(). */
  public boolean a() {
    return document != null;
  }

  /** getData(): a copy of the fields, or null when the document doesn't exist. */
  public Map<String, Object> b() {
    return document == null ? null : (Map<String, Object>) copy(document.data);
  }

  /** getReference(). */
  public f_2 d() {
    return new f_2(firestore, path);
  }

  private static Object copy(Object value) {
    if (value instanceof Map) {
      Map<String, Object> map = new HashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        map.put((String) entry.getKey(), copy(entry.getValue()));
      }
      return map;
    }
    if (value instanceof List) {
      ArrayList<Object> list = new ArrayList<>();
      for (Object item : (List<?>) value) {
        list.add(copy(item));
      }
      return list;
    }
    return value;
  }
}
