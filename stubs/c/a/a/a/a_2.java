// Stand-in for Play Billing's AccountIdentifiers under its minified name (c.a.a.a.a_2).
package c.a.a.a;

public class a_2 {

  /** The obfuscated account id given to the purchase flow. */
  public final String a;

  public a_2(String obfuscatedAccountId) {
    a = obfuscatedAccountId;
  }
}
