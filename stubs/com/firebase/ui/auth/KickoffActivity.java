// Stand-in for FirebaseUI Auth's sign-in activity: signs a local user in (e-mail link, else anonymous) and answers as the real UI.
package com.firebase.ui.auth;

import android.app.Activity;
import android.net.Uri;

import com.firebase.ui.auth.data.model.UserCancellationException;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class KickoffActivity extends Activity {

  /** The ids of the offered providers. */
  public static final String EXTRA_PROVIDERS = "extra_providers";
  /** The e-mail sign-in link to complete. */
  public static final String EXTRA_EMAIL_LINK = "extra_email_link";
  /** The address to sign in with a link; without it, the link's own "email" parameter. */
  public static final String EXTRA_EMAIL = "extra_email";

  /** Signs in once shown; backing out before that cancels. */
  @Override
  protected void onResume() {
    super.onResume();
    FirebaseAuth auth = FirebaseAuth.getInstance();
    String link = getIntent().getStringExtra(EXTRA_EMAIL_LINK);
    ArrayList<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
    try {
      if (link != null) {
        String email = getIntent().getStringExtra(EXTRA_EMAIL);
        if (email == null) {
          email = Uri.parse(link).getQueryParameter("email");
        }
        auth.signInWithEmailLink(email, link);
      } else if (providers != null && providers.contains("anonymous")) {
        auth.signInAnonymously();
      } else {
        throw new IllegalArgumentException("No provider the stand-in can sign in with: " + providers);
      }
    } catch (IllegalArgumentException e) {
      setResult(RESULT_CANCELED, new IdpResponse(new FirebaseUiException(e.getMessage())).toIntent());
      finish();
      return;
    }
    setResult(RESULT_OK, new IdpResponse(null).toIntent());
    finish();
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_CANCELED, new IdpResponse(new UserCancellationException()).toIntent());
    finish();
  }
}
