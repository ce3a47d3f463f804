// Stand-in for Cloud Functions' FirebaseFunctionsException under its real name; thrown as its minified name c.c.e.w.n.
package com.google.firebase.functions;

public class FirebaseFunctionsException extends Exception {

  /** The error codes a callable answers with. */
  public enum Code {
    INVALID_ARGUMENT
  }

  /** The code. */
  public final Code a;
  private final Object details;

  public FirebaseFunctionsException(String message, Code code, Object details) {
    super(message);
    this.a = code;
    this.details = details;
  }

  public Code getCode() {
    return a;
  }

  public Object getDetails() {
    return details;
  }
}
