// Stand-in for Firebase Realtime Database's DatabaseError under its real name (a c.c.e.p.d_2).
package com.google.firebase.database;

public class DatabaseError extends c.c.e.p.d_2 {
}
