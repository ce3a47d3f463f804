// Stand-in for protobuf's ByteString (c.c.i.i).
package c.c.i;

public class i {

  private final byte[] bytes;

  private i(byte[] bytes) {
    this.bytes = bytes;
  }

  /** copyFrom(bytes). */
  public static i k(byte[] bytes) {
    return new i(bytes.clone());
  }

  /** toByteArray(). */
  public byte[] Z() {
    return bytes.clone();
  }
}
