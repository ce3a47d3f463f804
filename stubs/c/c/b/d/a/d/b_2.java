// Stand-in for Play Core's InstallStateUpdatedListener under its minified name (c.c.b.d.a.d.b_2).
package c.c.b.d.a.d;

public interface b_2 {
  /** Told of a new install state (a c_2). */
  void a(Object state);
}
