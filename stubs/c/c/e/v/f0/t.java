// Stand-in for Cloud Firestore's core Filter (c.c.e.v.f0.t).
package c.c.e.v.f0;

import c.c.e.v.h0.d_2;

public abstract class t {

  /** Filter.Operator, in the library's order (the code tests ordinal()). */
  public enum a_2 {
    LESS_THAN("<"),
    LESS_THAN_OR_EQUAL("<="),
    EQUAL("=="),
    NOT_EQUAL("!="),
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUAL(">="),
    ARRAY_CONTAINS("array-contains"),
    ARRAY_CONTAINS_ANY("array-contains-any"),
    IN("in"),
    NOT_IN("not-in");

    /** The operator as written in queries. */
    public final String d;

    a_2(String text) {
      d = text;
    }
  }

  public abstract boolean matches(d_2 document);
}
