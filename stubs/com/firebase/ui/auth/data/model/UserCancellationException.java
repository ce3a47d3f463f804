// Stand-in for FirebaseUI Auth's UserCancellationException: the user backed out of sign-in.
package com.firebase.ui.auth.data.model;

import com.firebase.ui.auth.FirebaseUiException;

public class UserCancellationException extends FirebaseUiException {

  public UserCancellationException() {
    super("User cancelled the sign-in flow.");
  }
}
