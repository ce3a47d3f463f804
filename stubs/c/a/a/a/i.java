// Stand-in for Play Billing's PriceChangeConfirmationListener (c.a.a.a.i).
package c.a.a.a;

public interface i {
  void a(h_2 result);
}
