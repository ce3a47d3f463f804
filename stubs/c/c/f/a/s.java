// Stand-in for Firestore's protobuf Value (c.c.f.a.s): one value of a filter; an array is held as an ArrayValue.
package c.c.f.a;

import java.util.ArrayList;
import java.util.List;

public class s {

  private final Object value;

  public s(Object value) {
    this.value = value;
  }

  /** newBuilder(). */
  public static b_2 S() {
    return new b_2();
  }

  /** The value as plain Java; an array as a List. */
  public Object plain() {
    if (!(value instanceof a_2)) {
      return value;
    }
    List<Object> list = new ArrayList<>();
    for (s item : ((a_2) value).values) {
      list.add(item.plain());
    }
    return list;
  }

  /** Value.Builder. */
  public static class b_2 {

    private Object value;

    /** setArrayValue(builder). */
    public b_2 p(a_2.b_2 array) {
      value = array.build();
      return this;
    }

    /** build(). */
    public s k() {
      return new s(value);
    }
  }
}
