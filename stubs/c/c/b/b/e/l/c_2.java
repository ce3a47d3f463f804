// Stand-in for Play services' GoogleApiClient (c.c.b.b.e.l.c_2): runs the credentials calls locally.
package c.c.b.b.e.l;

public class c_2 {

  /** execute(call): the stand-in stores no credentials, so disabling auto sign-in is done at once. */
  public PendingResult i(c.c.b.b.h.d.k call) {
    return new PendingResult();
  }
}
