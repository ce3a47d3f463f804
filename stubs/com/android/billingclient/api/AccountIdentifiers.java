// Stand-in for Play Billing's AccountIdentifiers; its field is that of c.a.a.a.a_2.
package com.android.billingclient.api;

public class AccountIdentifiers extends c.a.a.a.a_2 {

  public AccountIdentifiers(String obfuscatedAccountId) {
    super(obfuscatedAccountId);
  }
}
