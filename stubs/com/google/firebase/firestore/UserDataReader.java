// Stand-in for Cloud Firestore's UserDataReader (never named in the code): the app's values to stored data.
package com.google.firebase.firestore;

import c.c.e.v.a_2;
import c.c.e.v.f_2;
import c.c.e.v.k;
import c.c.f.a.s;

import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns app values into plain stored data: maps, collections and public fields recursively,
 * numbers to Long or Double.
 */
public class UserDataReader {

  /** parseQueryValue(value, allowArrays): a filter value; a list becomes an array value. */
  public s d(Object value, boolean allowArrays) {
    return toValue(parse(value, 0));
  }

  private static s toValue(Object plain) {
    if (plain instanceof List) {
      c.c.f.a.a_2.b_2 array = c.c.f.a.a_2.F();
      for (Object item : (List<?>) plain) {
        c.c.f.a.a_2.z(array.e, toValue(item));
      }
      return s.S().p(array).k();
    }
    return new s(plain);
  }

  /** The document data for set(value): a Map or an object's public fields; server timestamps become the time of now. */
  public Map<String, Object> parseSetData(Object value) {
    Object data = parse(value, System.currentTimeMillis());
    if (!(data instanceof Map)) {
      throw new IllegalArgumentException("Invalid data. Data must be a Map or a suitable POJO object");
    }
    return (Map<String, Object>) data;
  }

  private static Object parse(Object value, long now) {
    if (value == null || value instanceof String || value instanceof Boolean || value instanceof a_2
        || value instanceof Timestamp || value instanceof f_2) {
      return value;
    }
    if (value == k.a) {
      // The stub puts the client's current time in place of the server timestamp at parse time,
      // unlike Firestore, which sends a sentinel that the server fills in.
      return new Timestamp(now / 1000, (int) (now % 1000) * 1000000);
    }
    if (value instanceof Number) {
      return value instanceof Double || value instanceof Float ? (Object) ((Number) value).doubleValue()
          : (Object) ((Number) value).longValue();
    }
    if (value instanceof Map) {
      Map<String, Object> map = new HashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        map.put(String.valueOf(entry.getKey()), parse(entry.getValue(), now));
      }
      return map;
    }
    if (value instanceof Collection) {
      ArrayList<Object> list = new ArrayList<>();
      for (Object item : (Collection<?>) value) {
        list.add(parse(item, now));
      }
      return list;
    }
    Map<String, Object> fields = new HashMap<>();
    // Only public non-static fields are read in this stub, unlike Firestore, which also maps
    // public getters.
    for (Field field : value.getClass().getFields()) {
      if (!Modifier.isStatic(field.getModifiers())) {
        try {
          fields.put(field.getName(), parse(field.get(value), now));
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return fields;
  }
}
