// Stand-in for FirebaseUI Auth's AuthUI under its minified name (app.resources.color.e_2): providers, the sign-in intent, sign-out.
package app.resources.color;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import c.c.b.b.m.d0;
import c.c.b.b.m.g_2;

public class e_2 {

  /** The providers the sign-in UI knows. */
  public static final Set<String> c_4 =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("emailLink", "google.com", "anonymous")));

  /** The social providers among them. */
  public static final Set<String> d = Collections.singleton("google.com");

  protected e_2() {
  }

  /** getInstance(). */
  public static e_2 d() {
    return AuthUI.getInstance();
  }

  /** canHandleIntent(intent): the intent's data is an e-mail sign-in link. */
  public static boolean a(Intent intent) {
    return intent != null && intent.getData() != null
        && FirebaseAuth.getInstance().isSignInWithEmailLink(intent.getData().toString());
  }

  /** Signs out of the identity providers: the stand-in holds no provider sessions, so it completes at once. */
  public g_2<Void> f(Context context) {
    d0<Void> task = new d0<>();
    task.t(null);
    return task;
  }

  /** IdpConfig: one provider and its parameters. */
  public static class d_2 {

    public final String providerId;

    public d_2(String providerId, Bundle params, Void unused) {
      this.providerId = providerId;
    }

    /** IdpConfig.EmailBuilder. */
    public static class c_2 {
      /** The provider's parameters. */
      public final Bundle a_6 = new Bundle();
      /** The provider id: "password", or "emailLink" for sign-in by link. */
      public String b = "password";

      public d_2 a() {
        return new d_2(b, a_6, null);
      }
    }

    /** IdpConfig builder for Google sign-in. */
    public static class d_3 {
      public d_2 a() {
        return new d_2("google.com", new Bundle(), null);
      }
    }
  }

  /** AuthIntentBuilder. */
  public abstract class c_2 {
    /** The logo drawable id. */
    public int b;
    /** Credentials saving and hints; the stand-in keeps no credentials. */
    public boolean e = true;
    public boolean f = true;

    final List<d_2> providers = new ArrayList<>();

    /** setAvailableProviders(providers). */
    public c_2 b(List<d_2> list) {
      providers.clear();
      providers.addAll(list);
      return this;
    }

    /** build(): the intent of the sign-in activity. */
    public abstract Intent a();
  }

  /** SignInIntentBuilder. */
  public final class e_3 extends c_2 {
    /** The e-mail sign-in link to complete, if any. */
    public String i;

    public e_3(Void unused) {
    }

    @Override
    public Intent a() {
      ArrayList<String> ids = new ArrayList<>();
      for (d_2 provider : providers) {
        ids.add(provider.providerId);
      }
      Intent intent = new Intent(FirebaseApp.getInstance().getApplicationContext(), KickoffActivity.class);
      intent.putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, ids);
      intent.putExtra(KickoffActivity.EXTRA_EMAIL_LINK, i);
      return intent;
    }
  }
}
