/*
 * Runs a one-time full scroll to the bottom of a vertical scroll view, then twitches it 20 pixels
 * and back after 50 ms. It uses the same activity.firstRun flag as AutoScrollHorizontalTask, so
 * the full scroll happens once across both tasks.
 */
package app.drawing;

import android.widget.ScrollView;

import com.jallelio.drawportal.MainActivity;

public class AutoScrollVerticalTask implements Runnable
{
    public final MainActivity activity;
    public final ScrollView scrollView;

    public AutoScrollVerticalTask(MainActivity ac, ScrollView view)
    {
        activity = ac;
        scrollView = view;
    }

    @Override
    public void run()
    {
        if (activity.firstRun == false) {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            activity.firstRun = true;
        }

        // little twitch in scrollview
        int y = scrollView.getScrollY();
        int scroll = 20;
        // Near the top (y below 20) it moves down first; for example y = 10 goes to 30 and the
        // delayed post returns it to 10.
        if (y < 20) {
            scrollView.scrollBy(0, scroll);
            scroll = -scroll;
        } else {
            // The value is negated twice, so the immediate move is 20 up and the delayed post of
            // finalScroll is 20 down again.
            scroll = -scroll;
            scrollView.scrollBy(0, scroll);
            scroll = -scroll;
        }
        final int finalScroll = scroll;
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(0, finalScroll);
            }
        }, 50);
    }
}
