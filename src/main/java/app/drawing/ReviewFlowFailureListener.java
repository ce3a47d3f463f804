/*
 * Logs the exception when the in-app review flow fails, using the logger of the activity held by
 * the review request listener; if that logger is null nothing is recorded.
 */
package app.drawing;

import com.jallelio.drawportal.MainActivity;

public class ReviewFlowFailureListener implements c.c.b.d.a.i.b_2 {
    public final MainActivity.ReviewRequestListener review;

    public ReviewFlowFailureListener(MainActivity.ReviewRequestListener review) {
        this.review = review;
    }

    @Override
    public void c(Exception e) {
        c.c.e.o.d_2 logger = this.review.activity.logger;
        if (logger != null) {
            logger.c("Failed to show review flow. Ex: " + e);
        }
    }
}
