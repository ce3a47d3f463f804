// Stand-in for Firebase Realtime Database's EventRegistration (never named in the code): a listener on a query.
package c.c.e.p.z;

import c.c.e.p.c_2;
import c.c.e.p.p;

import java.util.Objects;

public abstract class EventRegistration {

  public final p spec;
  /** The last result handed on, so that only changes raise events. */
  public c_2 last;
  private final Object listener;

  protected EventRegistration(Object listener, p spec) {
    this.listener = listener;
    this.spec = spec;
  }

  /** Tells the listener about the change from previous (null at first) to current. */
  public abstract void deliver(c_2 previous, c_2 current);

  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass()
        && ((EventRegistration) other).listener == listener && ((EventRegistration) other).spec.equals(spec);
  }

  @Override
  public int hashCode() {
    return Objects.hash(System.identityHashCode(listener), spec);
  }
}
