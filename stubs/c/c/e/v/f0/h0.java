// Stand-in for Cloud Firestore's core ListenerRegistrationImpl (c.c.e.v.f0.h0).
package c.c.e.v.f0;

import c.c.e.v.q;

public class h0 implements q {

  private final a0 client;
  private final n0 queryListener;
  private final l<?> asyncListener;

  public h0(a0 client, n0 queryListener, l<?> asyncListener) {
    this.client = client;
    this.queryListener = queryListener;
    this.asyncListener = asyncListener;
  }

  @Override
  public void remove() {
    asyncListener.mute();
    client.stopListening(queryListener);
  }
}
