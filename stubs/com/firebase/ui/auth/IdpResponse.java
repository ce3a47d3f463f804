// Stand-in for FirebaseUI Auth's IdpResponse: the sign-in activity's answer, carried in its result intent.
package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

public class IdpResponse implements Serializable {

  static final String EXTRA = "extra_idp_response";

  private final FirebaseUiException error;

  IdpResponse(FirebaseUiException error) {
    this.error = error;
  }

  /** The response in a result intent, or null when there is none. */
  public static IdpResponse fromResultIntent(Intent data) {
    return data == null ? null : (IdpResponse) data.getSerializableExtra(EXTRA);
  }

  /** The error of a failed sign-in, null on success. */
  public FirebaseUiException getError() {
    return error;
  }

  Intent toIntent() {
    return new Intent().putExtra(EXTRA, this);
  }
}
