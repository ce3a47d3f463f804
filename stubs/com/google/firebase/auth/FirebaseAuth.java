// Stand-in for Firebase Auth's FirebaseAuth: a local user store for the process (no server), with its minified members.
package com.google.firebase.auth;

import android.net.Uri;

import c.c.b.b.m.d0;
import c.c.e.m.a0.t0;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

  public interface AuthStateListener {
    void onAuthStateChanged(FirebaseAuth auth);
  }

  private static FirebaseAuth instance;

  private final FirebaseApp app;

  /** The signed-in user, or null. */
  public c.c.e.m.i f;

  /** The auth-state listeners, each told on the handler of every sign-in, sign-out and deletion. */
  public final List<AuthStateListener> d = new CopyOnWriteArrayList<>();

  /** Holds the main-thread handler the listeners are told on. */
  public final c.c.e.m.a0.d0 n = new c.c.e.m.a0.d0();

  /** The users who signed in with an e-mail address, by address; anonymous users live only while signed in. */
  private final Map<String, t0> usersByEmail = new HashMap<>();

  private FirebaseAuth(FirebaseApp app) {
    this.app = app;
  }

  public static FirebaseAuth getInstance() {
    return getInstance(FirebaseApp.getInstance());
  }

  /** One user store per app. */
  public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
    if (instance == null || instance.app != app) {
      instance = new FirebaseAuth(app);
    }
    return instance;
  }

  /** getAccessToken(user, forceRefresh): a fresh token for a user who is still signed in. */
  public c.c.b.b.m.g_2<String> n(c.c.e.m.i user, boolean forceRefresh) {
    d0<String> task = new d0<>();
    if (user == null || user != f) {
      task.setException(new IllegalStateException("No user is signed in."));
    } else {
      task.t(UUID.randomUUID().toString());
    }
    return task;
  }

  /** Signs in as the current anonymous user, or as a new one. */
  public synchronized t0 signInAnonymously() {
    if (f != null && f.L()) {
      return (t0) f;
    }
    t0 user = new t0(newUid(), null, true);
    setUser(user);
    return user;
  }

  /** True when the link carries an e-mail sign-in: mode=signIn and an oobCode. */
  public boolean isSignInWithEmailLink(String link) {
    Uri uri = Uri.parse(link);
    return uri.isHierarchical()
        && "signIn".equals(uri.getQueryParameter("mode"))
        && uri.getQueryParameter("oobCode") != null
        && !uri.getQueryParameter("oobCode").isEmpty();
  }

  /** Signs in the user of that address (created at the first sign-in); the link proves the address. */
  public synchronized t0 signInWithEmailLink(String email, String link) {
    if (email == null || email.isEmpty()) {
      throw new IllegalArgumentException("An e-mail address is needed to sign in with a link.");
    }
    if (!isSignInWithEmailLink(link)) {
      throw new IllegalArgumentException("Not an e-mail sign-in link: " + link);
    }
    String key = email.toLowerCase();
    t0 user = usersByEmail.get(key);
    if (user == null) {
      user = new t0(newUid(), email, false);
      usersByEmail.put(key, user);
    }
    user.emailVerified = true;
    setUser(user);
    return user;
  }

  public synchronized void signOut() {
    setUser(null);
  }

  /** Removes the user from the store, signing it out when it is the current one. */
  public synchronized void delete(t0 user) {
    user.deleted = true;
    if (user.e.i != null) {
      usersByEmail.remove(user.e.i.toLowerCase());
    }
    if (user == f) {
      setUser(null);
    }
  }

  private void setUser(c.c.e.m.i user) {
    f = user;
    for (AuthStateListener listener : d) {
      n.d.post(new c.c.e.m.p0(this, listener));
    }
  }

  private static String newUid() {
    return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
  }
}
