// Stand-in for Firebase Realtime Database's GenericTypeIndicator (c.c.e.p.l): subclassed anonymously to name the target type.
package c.c.e.p;

public abstract class l<T> {
}
