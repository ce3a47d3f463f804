// Stand-in for Firebase Realtime Database's CustomClassMapper (c.c.e.p.z.z0.n.a_2): plain values to and from the app's classes (public fields).
package c.c.e.p.z.z0.n;

import c.c.e.p.l;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class a_2 {

  /** convertToPlainJavaTypes: Maps, Lists, String, Long, Double, Boolean; an object becomes the Map of its public fields. */
  public static Object convertToPlainJavaTypes(Object value) {
    if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
        || value instanceof Double) {
      return value;
    }
    if (value instanceof Number) {
      return value instanceof Float ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).longValue();
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value instanceof Map) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        // Non-string keys become their String.valueOf text here, whereas the library rejects maps
        // with non-string keys.
        map.put(String.valueOf(entry.getKey()), convertToPlainJavaTypes(entry.getValue()));
      }
      return map;
    }
    if (value instanceof Collection) {
      ArrayList<Object> list = new ArrayList<>();
      for (Object item : (Collection<?>) value) {
        list.add(convertToPlainJavaTypes(item));
      }
      return list;
    }
    // Arrays fall through to here and become an empty map, whereas the library refuses to
    // serialize arrays.
    Map<String, Object> fields = new LinkedHashMap<>();
    for (Field field : value.getClass().getFields()) {
      if (!Modifier.isStatic(field.getModifiers())) {
        try {
          fields.put(field.getName(), convertToPlainJavaTypes(field.get(value)));
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return fields;
  }

  /** convertToCustomClass(value, GenericTypeIndicator): the class named by the indicator's type argument. */
  public static <T> T b(Object value, l<T> type) {
    ParameterizedType indicator = (ParameterizedType) type.getClass().getGenericSuperclass();
    return (T) convert(value, (Class<?>) indicator.getActualTypeArguments()[0]);
  }

  /** convertToCustomClass(value, Class). */
  public static <T> T c(Object value, Class<T> type) {
    return (T) convert(value, type);
  }

  private static Object convert(Object value, Class<?> type) {
    if (value == null || type == Object.class || type.isInstance(value) && !(value instanceof Number)) {
      return value;
    }
    if (value instanceof Number) {
      Number number = (Number) value;
      if (type == Long.class || type == long.class) {
        return number.longValue();
      }
      if (type == Integer.class || type == int.class) {
        // An out-of-range long is cut to 32 bits here, where the library throws.
        return number.intValue();
      }
      if (type == Double.class || type == double.class) {
        return number.doubleValue();
      }
    }
    if (value instanceof Boolean && (type == boolean.class)) {
      return value;
    }
    if (!(value instanceof Map) || type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)) {
      // The library reports such failures as DatabaseException rather than
      // IllegalArgumentException.
      throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }
    try {
      Object object = type.getDeclaredConstructor().newInstance();
      for (Field field : type.getFields()) {
        Map<?, ?> map = (Map<?, ?>) value;
        if (!Modifier.isStatic(field.getModifiers()) && map.containsKey(field.getName())) {
          field.set(object, convert(map.get(field.getName()), field.getType()));
        }
      }
      return object;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Class " + type.getName() + " can't be built from the database", e);
    }
  }
}
