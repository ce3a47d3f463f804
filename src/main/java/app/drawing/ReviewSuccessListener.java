/*
 * On a successful review flow, records the "event_pr_review" event through the activity's
 * analytics field and, if the activity has a logger, logs the success. The event is sent with no
 * parameters.
 */
package app.drawing;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallelio.drawportal.MainActivity;

public class ReviewSuccessListener implements c.c.b.d.a.i.c_2<Void> {
    public final MainActivity.ReviewRequestListener review;

    public ReviewSuccessListener(MainActivity.ReviewRequestListener review) {
        this.review = review;
    }

    @Override
    public void b(Void result) {
        FirebaseAnalytics.getInstance(this.review.activity);
        this.review.activity.analytics.a("event_pr_review", null);
        c.c.e.o.d_2 logger = this.review.activity.logger;
        if (logger != null) {
            logger.c("Show review flow success.");
        }
    }
}
