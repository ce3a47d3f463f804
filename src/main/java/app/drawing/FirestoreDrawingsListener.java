/*
 * Receives the result of the Firestore query for a user's drawings and passes them to the service
 * callbacks. It first requires that the service is still logged in as the user the query was built
 * for, then rejects a snapshot flagged as coming from cache. From an accepted snapshot it keeps
 * the data maps of documents that exist and are not from cache, writes drawingIndex 1 to
 * users/<userId>/drawings/0, and hands the list to showDrawings. Each branch ends with a
 * showDrawings call when callbacks are registered, passing null for errors and for an empty
 * result.
 */
package app.drawing;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.jallelio.drawportal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirestoreDrawingsListener implements c.c.b.b.m.e_2<QuerySnapshot> {
    public final FirebaseFirestore firestore;
    public final AccountManager service;
    public final String userId;

    public FirestoreDrawingsListener(AccountManager service, String userId, FirebaseFirestore firestore) {
        this.service = service;
        this.userId = userId;
        this.firestore = firestore;
    }

    @Override
    public void b(QuerySnapshot snapshot) {
        // userId was captured when the query was made, so a result that arrives after sign-out or
        // after another user logs in fails this check and is reported as an error.
        if (this.service.isLoggedIn() && this.userId.equals(this.service.userId)) {
            // The else branch logs this flag as "query from cache", so only a snapshot without it
            // is read.
            if (!snapshot.g.b) {
                // Sized to the snapshot's document count; each raw entry is turned into a
                // DocumentSnapshot through snapshot.c.
                ArrayList<DocumentSnapshot> drawings = new ArrayList<>(snapshot.e.b.size());
                Iterator<c.c.e.v.h0.d_2> it = snapshot.e.b.iterator();
                while (it.hasNext()) {
                    drawings.add(snapshot.c(it.next()));
                }
                ArrayList<Map<String, Object>> arrayList = new ArrayList<>(10);
                for (int i = 0; i < drawings.size(); i++) {
                    DocumentSnapshot drawing = drawings.get(i);
                    // Documents flagged as cached or not existing are logged and skipped, so the
                    // list can end up shorter than the snapshot, or empty.
                    if (drawing.d.b || !drawing.a()) {
                        Log.e("FIREBASESERVICE", "Drawing document from cache or doesn't exist... " + drawing.d().d());
                    } else {
                        arrayList.add(drawing.b());
                        drawing.d().c();
                    }
                }
                // Reset the user's drawing index once the drawings have been read
                Map<String, Object> userMeta = new HashMap<>();
                userMeta.put("drawingIndex", 1L);
                // The write targets document "0" of the user's drawings subcollection and runs
                // even when no drawing was kept.
                this.firestore.a("users").d(this.userId).b("drawings").d("0").e(userMeta);

                ServiceCallbacks agent;
                // An empty list is sent as null, the same value the error branches send, so
                // callbacks get one signal for "no drawings".
                if (arrayList.size() > 0) {
                    agent = this.service.callbacks;
                    if (agent != null) {
                        agent.showDrawings(arrayList);
                    }
                } else {
                    agent = this.service.callbacks;
                    if (agent != null) {
                        agent.showDrawings(null);
                    }
                }
            } else {
                Log.e("FIREBASESERVICE", "FSGetMail - query from cache");
                this.service.logger.c("CFS - Error - FSGetMail - query from cache");
                this.service.showError(this.service.getString(R.string.fsgetmail2));
                ServiceCallbacks agent = this.service.callbacks;
                if (agent != null) {
                    agent.showDrawings(null);
                }
            }
        } else {
            // Reached both when the service is logged out and when its userId no longer matches;
            // both cases are logged as not logged in.
            Log.e("FIREBASESERVICE", "FSGetMail - user fields empty");
            this.service.logger.c("CFS - Error - FSGetMail - not logged in");
            this.service.showError(this.service.getString(R.string.fsgetmail1));

            ServiceCallbacks agent = this.service.callbacks;
            if (agent != null) {
                agent.showDrawings(null);
            }
        }
    }
}
