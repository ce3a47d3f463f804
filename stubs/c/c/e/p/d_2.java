// Stand-in for Firebase Realtime Database's DatabaseError under its minified name (c.c.e.p.d_2).
package c.c.e.p;

public class d_2 {
}
