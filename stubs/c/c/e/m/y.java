// Stand-in for Firebase Auth's UserProfileChangeRequest (c.c.e.m.y).
package c.c.e.m;

public class y {

  public final String displayName;
  public final boolean removeDisplayName;

  /** The photo arguments are taken and dropped: the stand-in user has no photo. */
  public y(String displayName, String photoUri, boolean removeDisplayName, boolean removePhotoUri) {
    this.displayName = displayName;
    this.removeDisplayName = removeDisplayName;
  }
}
