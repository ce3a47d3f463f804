/*
 * Opens the tool panel when clicked: shows the tool scroll area in place of the current tool,
 * hides the menu, updates activity flags, and shows layer controls only during a network session.
 * A short delayed scroll nudge follows, done inline for a vertical ScrollView and by
 * HorizontalScrollRunnable otherwise. Once per activity, when the remote config check passes, it
 * may show a free-trial message, and a stored preference keeps that message from appearing again.
 */
package app.drawing;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class ToolClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ToolClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.handleMenuClick(activity);
        activity.showAndHide(R.id.toolscroll,R.id.curtool);
        final View view = activity.findViewById(R.id.toolscroll);

        if (view instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) view;
            // Runs 50 ms later, after showAndHide has made the scroll area visible.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // chatEnabled acts as a one-time flag here: only the first opening jumps to
                    // the bottom.
                    if (!activity.chatEnabled) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        activity.chatEnabled = true;
                    }
                    int dif = -20;
                    int y = 20;
                    // Nudges 20 toward the side that has room, then undoes it 50 ms later, so the
                    // net position is unchanged: below scroll 20 it goes down then up, otherwise
                    // up then down.
                    if (scrollView.getScrollY() < 20) {
                        scrollView.scrollBy(0, y);
                    } else {
                        dif = 20;
                        y = -20;
                        scrollView.scrollBy(0, y);
                    }
                    final int delta = dif;
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollBy(0, delta);
                        }
                    }, 50);
                }
            }, 50);
        } else {
            // Any view that isn't a ScrollView is cast to HorizontalScrollView, so any other type
            // would throw here.
            final HorizontalScrollView scrollView = (HorizontalScrollView) view;
            scrollView.postDelayed(new HorizontalScrollRunnable(this,scrollView), 50);
        }
        activity.hideView(R.id.menuscroll);
        activity.active = false;
        activity.toolsOpen = true;
        if (activity.canvasView.isNetworkSession()){
            activity.showAndHide(R.id.curlayer,R.id.layerlayout);
        }else {
            activity.hideView(R.id.layerlayout);
        }
        if (activity.hasFlagB) {
            activity.findViewById(R.id.pausetools).setVisibility(View.GONE);
            activity.hideToolPanels();
        }
        if (activity.remoteConfig.a("ac") && !activity.imageLoaded) {
            boolean premium = false;
            if (activity.firebaseService.isLoggedIn()) {
                // A logged-in user qualifies when any pack button present in the layout belongs to
                // a known pack the user hasn't bought and there is no subscription; users who are
                // not logged in always qualify.
                for (String key:activity.buttonIds.keySet()) {
                    Integer id = activity.buttonIds.get(key);
                    if (id != null && activity.findViewById(id) != null
                            && activity.allPackIds.contains(key)
                            && !activity.canvasPrefs.hasPurchase(activity.firebaseService.userId, key) && !activity.subscribed) {
                        premium = true;
                    }
                }
            } else {
                premium = true;
            }
            // Set before the result is used, so this block runs only once while imageLoaded stays
            // true.
            activity.imageLoaded = true;
            if (premium && activity.canvasPrefs.prefs.getBoolean("ShowPremiumContent1",true)) {
                // The preference is cleared with a synchronous commit before the message shows, so
                // the message appears at most once across launches.
                SharedPreferences.Editor e = activity.canvasPrefs.prefs.edit();
                e.putBoolean("ShowPremiumContent1", false);
                e.commit();
                activity.showMessageWithTitle(activity.getString(R.string.free_trial), activity.getString(R.string.main_120));
            }
        }
    }

}
