// Stand-in for Cloud Firestore's FirestoreClient (c.c.e.v.f0.a0): the process's documents and the query listeners on them.
package c.c.e.v.f0;

import c.c.e.v.h0.d_2;
import c.c.e.v.k0.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class a0 {

  /** The queue that listening and events run on. */
  public final c.c.e.v.k0.d_2 c_4 = new c.c.e.v.k0.d_2();
  /** Document data by path. */
  private final Map<String, Map<String, Object>> documents = new TreeMap<>();
  private final List<n0> listeners = new ArrayList<>();

  /** verifyNotTerminated: this client is never terminated. */
  public void b() {
  }

  /** Stores the document (null data deletes it); the listeners hear of it on the queue. */
  public synchronized void write(String path, Map<String, Object> data) {
    if (data == null) {
      documents.remove(path);
    } else {
      documents.put(path, data);
    }
    c_4.a(new b_2(this::raise));
  }

  /** Starts a listener: it hears the query's current result at once. */
  public synchronized void listen(n0 listener) {
    listeners.add(listener);
    listener.onViewSnapshot(run(listener.query));
  }

  public synchronized void stopListening(n0 listener) {
    listeners.remove(listener);
  }

  private synchronized void raise() {
    for (n0 listener : new ArrayList<>(listeners)) {
      listener.onViewSnapshot(run(listener.query));
    }
  }

  private ViewSnapshot run(m0 query) {
    List<d_2> matches = new ArrayList<>();
    for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
      d_2 document = new d_2(entry.getKey(), entry.getValue());
      if (query.matches(document)) {
        matches.add(document);
      }
    }
    return new ViewSnapshot(query.order(matches));
  }
}
