// Stand-in for Firebase Realtime Database's ValueEventListener under its real name: the same listener as c.c.e.p.v.
package com.google.firebase.database;

import c.c.e.p.c_2;
import c.c.e.p.d_2;
import c.c.e.p.v;

public interface ValueEventListener extends v {

  void onDataChange(DataSnapshot snapshot);

  void onCancelled(DatabaseError error);

  @Override
  default void b(c_2 snapshot) {
    onDataChange((DataSnapshot) snapshot);
  }

  @Override
  default void a(d_2 error) {
    onCancelled((DatabaseError) error);
  }
}
