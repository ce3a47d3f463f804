// Stand-in for Firestore's protobuf ArrayValue (c.c.f.a.a_2).
package c.c.f.a;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

  final List<s> values;

  private a_2(List<s> values) {
    this.values = values;
  }

  /** newBuilder(). */
  public static b_2 F() {
    return new b_2();
  }

  /** addValues(value), on the builder's instance. */
  public static void z(a_2 array, s value) {
    array.values.add(value);
  }

  /** ArrayValue.Builder. */
  public static class b_2 {

    /** The instance being built. */
    public a_2 e = new a_2(new ArrayList<>());
    private boolean built;

    /** copyOnWrite: a built instance is copied before it changes. */
    public void m() {
      if (built) {
        e = new a_2(new ArrayList<>(e.values));
        built = false;
      }
    }

    a_2 build() {
      built = true;
      return e;
    }
  }
}
