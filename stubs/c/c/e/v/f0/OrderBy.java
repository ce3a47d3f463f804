// Stand-in for Cloud Firestore's core OrderBy (never named in the code): ascending order on one field.
package c.c.e.v.f0;

public class OrderBy {

  public c.c.e.v.h0.j b;
}
