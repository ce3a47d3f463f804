// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory database per URL for the whole process (a c.c.e.p.j).
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase extends c.c.e.p.j {

  private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

  public static FirebaseDatabase getInstance() {
    return getInstance("");
  }

  /** The database at this URL; each URL (a shard) has its own tree. */
  public static synchronized FirebaseDatabase getInstance(String url) {
    FirebaseDatabase database = instances.get(url);
    if (database == null) {
      database = new FirebaseDatabase();
      instances.put(url, database);
    }
    return database;
  }

  public DatabaseReference getReference(String path) {
    return b(path);
  }
}
