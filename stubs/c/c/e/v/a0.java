// Stand-in for Cloud Firestore's Source (c.c.e.v.a0): the store is in memory, so every read is from the server.
package c.c.e.v;

public enum a0 {
  DEFAULT
}
