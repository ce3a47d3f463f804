/*
 * Runs a one-time full scroll to the right of a horizontal scroll view, then gives it a small
 * twitch: an immediate 20-pixel move and a move back 50 ms later. The activity's firstRun flag is
 * shared with AutoScrollVerticalTask, so only whichever task runs first does the full scroll.
 */
package app.drawing;

import android.widget.HorizontalScrollView;

import com.jallelio.drawportal.MainActivity;

public class AutoScrollHorizontalTask implements Runnable
{
    public final MainActivity activity;
    public final HorizontalScrollView scrollView;

    public AutoScrollHorizontalTask(MainActivity ac, HorizontalScrollView view)
    {
        activity = ac;
        scrollView = view;
    }

    @Override
    public void run()
    {
        if (activity.firstRun == false) {
            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            activity.firstRun = true;
        }

        // little twitch in h-scrollview
        int x = scrollView.getScrollX();
        int scroll = 20;
        // Near the left edge (x below 20) a leftward move would be cut short, so it moves right
        // first and queues the move back; for example x = 5 goes to 25, then back to 5.
        if (x < 20) {
            scrollView.scrollBy(scroll, 0);
            scroll = -scroll;
        } else {
            scrollView.scrollBy(-scroll, 0);
        }
        final int finalScroll = scroll;
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(finalScroll, 0);
            }
        }, 50);
    }
}
