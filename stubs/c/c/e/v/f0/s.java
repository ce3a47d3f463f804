// Stand-in for Cloud Firestore's core FieldFilter (c.c.e.v.f0.s): one field equal to a value or in a list of values.
package c.c.e.v.f0;

import c.c.e.v.h0.d_2;

import java.util.List;
import java.util.Objects;

public class s extends t {

  public final t.a_2 a;
  public final c.c.e.v.h0.j c_4;
  public final c.c.f.a.s value;

  private s(c.c.e.v.h0.j field, t.a_2 op, c.c.f.a.s value) {
    this.c_4 = field;
    this.a = op;
    this.value = value;
  }

  /** create(field, op, value). */
  public static s b(c.c.e.v.h0.j field, t.a_2 op, c.c.f.a.s value) {
    return new s(field, op, value);
  }

  /** isInequality. */
  public boolean c() {
    return a == t.a_2.LESS_THAN || a == t.a_2.LESS_THAN_OR_EQUAL || a == t.a_2.GREATER_THAN
        || a == t.a_2.GREATER_THAN_OR_EQUAL || a == t.a_2.NOT_EQUAL || a == t.a_2.NOT_IN;
  }

  @Override
  public boolean matches(d_2 document) {
    Object field = document.get(c_4);
    Object wanted = value.plain();
    switch (a) {
      case EQUAL:
        return Objects.equals(field, wanted);
      case IN:
        return ((List<?>) wanted).contains(field);
      default:
        throw new UnsupportedOperationException("The '" + a.d + "' filter is not supported by this stand-in");
    }
  }

  /** Order of two field values: missing first, numbers by value, strings and booleans naturally. */
  static int compare(Object x, Object y) {
    if (x == null || y == null) {
      return x == null ? (y == null ? 0 : -1) : 1;
    }
    if (x instanceof Number && y instanceof Number) {
      return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
    }
    if (x.getClass() == y.getClass() && x instanceof Comparable) {
      return ((Comparable<Object>) x).compareTo(y);
    }
    return x.getClass().getName().compareTo(y.getClass().getName());
  }
}
