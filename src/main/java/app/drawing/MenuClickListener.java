/*
 * Handles taps on the menu control. In baby mode a tap sequence tracked in activity.launchCounter
 * and lastEventTime must finish first; then baby mode is switched off and the menu scroll view
 * toggles between hidden and shown. Opening rebuilds the toolbar, nudges the scroller 20 px and
 * back, and may show the notifications dialog or the find-friend dialog, never both on one tap.
 */
package app.drawing;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import app.dialogs.FindFriendDialog;
import app.dialogs.NotifyDialog;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class MenuClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MenuClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(final View view) {

        // in baby mode the menu only opens after three quick taps
        if (activity.babyMode) {

            // Trace: the first tap sets the counter to 1 and returns; a second tap within 500 ms
            // raises it to 2 and returns, while a slower one resets it to 0 so the next tap starts
            // over; with the counter at 2 the third tap falls through with no time check.
            if (activity.launchCounter < 2) {

                if (activity.launchCounter < 1) {

                    activity.launchCounter = 1;
                    activity.lastEventTime = System.currentTimeMillis();
                    return;
                }

                long time = System.currentTimeMillis();

                if (time - activity.lastEventTime < 500) {

                    activity.launchCounter++;
                    activity.lastEventTime = System.currentTimeMillis();
                    return;

                } else {

                    activity.launchCounter = 0;
                    return;
                }
            }
        }

        // Getting past the gate resets the counter and clears babyMode, so later taps skip the
        // gate until babyMode is set again.
        activity.launchCounter = 0;
        activity.babyMode = false;
        activity.updateBabyMode();

        View scrollView = activity.findViewById(R.id.menuscroll);

        // A tap while the menu is shown only hides it, so none of the dialogs below are
        // considered.
        if (activity.active) {

            scrollView.setVisibility(View.GONE);

            activity.active = false;
            return;
        }

        activity.setupToolbar();
        activity.active = true;
        scrollView.setVisibility(View.VISIBLE);

        // The menu view may be a vertical ScrollView; any other view is cast to
        // HorizontalScrollView, so a layout giving some third type would throw ClassCastException
        // here.
        if (scrollView instanceof ScrollView) {

            final ScrollView scroll = (ScrollView) scrollView;

            scroll.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // chatEnabled is set once the jump to the top has run, so only the first
                    // opening scrolls fully up.
                    if (!activity.chatEnabled) {

                        scroll.fullScroll(View.FOCUS_UP);
                        activity.chatEnabled = true;
                    }

                    final int step;

                    // Same nudge as HorizontalScrollRunnable on the vertical axis: down 20 px near
                    // the top, up 20 px elsewhere, undone 50 ms later.
                    if (scroll.getScrollY() < 20) {

                        step = 20;
                        scroll.scrollBy(0, step);

                    } else {

                        step = -20;
                        scroll.scrollBy(0, step);
                    }

                    scroll.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            scroll.scrollBy(0, -step);
                        }
                    }, 50);
                }
            }, 50);

        } else {

            final HorizontalScrollView scroll = (HorizontalScrollView) scrollView;

            scroll.postDelayed(new HorizontalScrollRunnable(this, scroll), 50);
        }

        // Show notification popup dialog?

        if (activity.showNotify && activity.canvasPrefs.prefs.getBoolean("ShowNotify", true)) {

            if (activity.firebaseService.isLoggedIn()) {

                // showNotify is cleared only on this logged-in path, so while logged out the
                // prompt stays pending for a later opening.
                activity.showNotify = false;

                String notifyText = activity.getString(R.string.configure_notifications);

                NotificationManagerCompat nfm = NotificationManagerCompat.from(activity);

                if (!nfm.areNotificationsEnabled()) {

                    notifyText = activity.getString(R.string.notifyOFF) + "  " + notifyText;
                }

                FragmentManager fm = activity.getSupportFragmentManager();

                // An existing dialog under this tag ends the tap, which also skips the find-friend
                // check below.
                if (null != fm.findFragmentByTag("shownotify"))
                    return;

                NotifyDialog notifyDialog = new NotifyDialog();

                Bundle args = new Bundle();

                args.putString("title", "Show Notifications");
                args.putString("message", notifyText);

                notifyDialog.setArguments(args);

                notifyDialog.show(fm, "shownotify");

                return;
            }
        }

        boolean showFindFriendDialog;

        if (!activity.firebaseService.isLoggedIn()) {

            showFindFriendDialog = true;

        } else if (activity.firebaseService.hasPartner() || activity.firebaseService.hasPendingPartner()) {

            showFindFriendDialog = false;

        } else {

            // A null contact list gives false, so no dialog; logged in with no partner or pending
            // partner and a list of size 0 gives true.
            showFindFriendDialog =
                    activity.contactList != null
                            && activity.contactList.getContacts().size() == 0;
        }

        if (showFindFriendDialog &&
            !activity.showedFirstInvite &&
                activity.canvasPrefs.prefs.getBoolean("ShowFindFriend", true)) {

            // The flag is set before the duplicate-tag check, so even a tap that finds the dialog
            // already shown uses up the one invite.
            activity.showedFirstInvite = true;

            FragmentManager fm = activity.getSupportFragmentManager();

            if (fm.findFragmentByTag("findfriend") != null) {

                return;
            }

            String nfMessage = activity.getString(R.string.onboard6);

            FindFriendDialog findFriendDialog = new FindFriendDialog();

            Bundle args = new Bundle();

            args.putString("title", "Find friend");
            args.putString("message", nfMessage);

            findFriendDialog.setArguments(args);

            findFriendDialog.show(fm, "findfriend");
        }

    }
}
