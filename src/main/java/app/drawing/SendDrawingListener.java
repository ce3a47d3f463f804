/*
 * First step of sending a drawing: reads the drawingIndex counter from a snapshot, then either
 * resets it, refuses because the mailbox is full, or advances it and hands off to
 * DrawingUploadSuccessListener to store the fields. Its fields are public so the follow-up
 * listeners read service, firestore, userId and fields from it.
 */
package app.drawing;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jallelio.drawportal.R;

import java.util.HashMap;
import java.util.Map;

public class SendDrawingListener implements com.google.android.gms.tasks.OnSuccessListener<DocumentSnapshot>
{
    public final AccountManager service;
    public final FirebaseFirestore firestore;
    public final String userId;
    public final Map fields;
    public final String partnerName;

    public SendDrawingListener(AccountManager service_, FirebaseFirestore firestore_,
                               String uid_, Map map_, String partner_)
    {
        this.service = service_;
        this.firestore = firestore_;
        this.userId = uid_;
        this.fields = map_;
        this.partnerName = partner_;
    }

    @Override
    public void onSuccess(DocumentSnapshot result)
    {
        if (!service.isLoggedIn()) {
            Log.e("FIREBASESERVICE", "SendDrawing - user fields empty)");
            service.logger.c("SendDrawing - ERROR not logged in!");
            service.showError(service.getString(R.string.senddrawing1));
            return;
        }

        // A cached snapshot could hold a stale counter, so the send is refused rather than writing
        // to a slot that may already be taken.
        if (result.getMetadata().isFromCache()) {
            Log.e("FIREBASESERVICE", "SendDrawing - index snapshot from cache...");
            service.showError(service.getString(R.string.senddrawing2));
            return;
        }

        Long size = result.getLong("drawingIndex");
        // A missing document, missing field or value below 1 resets the counter to 2 and returns;
        // on this path only the reset's listeners run, and the fields are not written here.
        if (!result.exists() || size == null || size < 1) {
            // just set index to 2
            HashMap<String, Long> field  = new HashMap<>();
            field.put("drawingIndex", 2L);
            com.google.android.gms.tasks.Task<Void> indexReset = firestore
                    .a("users").d(userId)
                    .b("drawings").d("0")
                    .e(field);
            indexReset.addOnSuccessListener(service.activityRef.get(), new SendDrawingSuccessListener(this));
            indexReset.addOnFailureListener(service.activityRef.get(), new FirebaseErrorListener(this));
            return;
        }

        // Example: drawingIndex 11 exceeds the limit, so the sender sees a full-mailbox error and
        // a notification goes to userId.
        if (size > 10) { // MAX 10 DRAWINGS for online mode
            service.showError(service.getString(R.string.senddrawing3) + " " + partnerName + " " + service.getString(R.string.senddrawing7));
            service.sendNotification(userId, service.activityRef.get().getPackageName(),
                    "dpmailboxfull", true,
                    "dpmailboxfull2", true,
                    service.getUserName(), true);
        } else {
            // store drawing in db using given name

            // first increment index and add new info to doc
            long newIndex = size + 1;
            // Example: a counter of 3 is written as 4, and the drawing goes to slot 3 once that
            // write succeeds; the counter write and the drawing write are separate steps, not one
            // atomic one.
            long currentIndex = size;
            HashMap<String, Long> newField = new HashMap<>();
            newField.put("drawingIndex", newIndex);
            com.google.android.gms.tasks.Task<Void> indexUpdate = firestore
                    .a("users").d(userId)
                    .b("drawings").d("0")
                    .e(newField);
            indexUpdate.addOnSuccessListener(service.activityRef.get(), new DrawingUploadSuccessListener(this, currentIndex));
            indexUpdate.addOnFailureListener(service.activityRef.get(), new FirebaseErrorListener(this));
        }
    }
}
