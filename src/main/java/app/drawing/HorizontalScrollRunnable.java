/*
 * Nudges a horizontal scroll view 20 px and back: under a scroll position of 20 it moves right,
 * otherwise left, then posts a HorizontalScrollStepRunnable with the opposite step 50 ms later,
 * e.g. +20 now and -20 after the delay.
 */
package app.drawing;

import android.view.View;
import android.widget.HorizontalScrollView;

public class HorizontalScrollRunnable implements Runnable {

    public final HorizontalScrollView scrollView;

    public HorizontalScrollRunnable(View.OnClickListener parent, HorizontalScrollView s) {

        scrollView = s;
    }

    @Override
    public void run() {

        final int step;

        if (scrollView.getScrollX() < 20) {

            step = 20;
            scrollView.scrollBy(step, 0);

        } else {

            step = -20;
            scrollView.scrollBy(step, 0);
        }

        scrollView.postDelayed(new HorizontalScrollStepRunnable(this, -step), 50);
    }
}
