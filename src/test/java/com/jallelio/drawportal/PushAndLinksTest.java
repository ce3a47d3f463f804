/*
 * Tests that hand FCMservice push messages built as Bundles and check the dialogs they raise on a
 * signed-in MainActivity; other tests follow invite links out through sharing and back in through
 * ACTION_VIEW intents. push starts a new service for each message, calls onMessageReceived
 * directly, then drains the looper so any dialog is showing before the test inspects it. LINK is
 * the invite link fed to the inbound tests, and its shape matches what
 * shareInviteLinkBuildsTheLongLink expects the app to produce.
 */
package com.jallelio.drawportal;

import static com.jallelio.drawportal.AccountFlowTest.signedIn;
import static com.jallelio.drawportal.PartnerTest.click;
import static com.jallelio.drawportal.PartnerTest.dialog;
import static com.jallelio.drawportal.PartnerTest.shown;
import static com.jallelio.drawportal.PartnerTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import app.drawing.AccountManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Push messages handed to FCMservice, the new-token broadcast, and invite links in and out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndLinksTest {

    // a message with a notification part and the given data, as the messaging service hands it on
    static void push(String... data) {
        // gcm.n.title is always set and gives the message its notification part; pushTextRules
        // sends a Bundle without it to cover the case where nothing should show.
        Bundle message = new Bundle();
        message.putString("gcm.n.title", "DrawPortal");
        // The arguments are read as key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException at data[i + 1].
        for (int i = 0; i < data.length; i += 2)
            message.putString(data[i], data[i + 1]);
        Robolectric.buildService(FCMservice.class).create().get().onMessageReceived(new RemoteMessage(message));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Uri.encode keeps the inner link's ? and & inside the link parameter, so the inviter values
     * useremail=Roberto and useruid=robo survive the outer parse.
     */
    static final String LINK = "https://sketchboard-links.example/?link="
            + Uri.encode("https://sketchboard.example/invite?useremail=Roberto&useruid=robo") + "&apn=com.example.sketchboard";

    @Test
    public void messagePushOffersAReply() {
        MainActivity pat = signedIn("patr", "Patricia");
        // The reply target comes from this data: the name from "arg" and the uid from "sender",
        // which gives "Quinnie quin" in the check below.
        push("titleLocKey", "dpmessage", "body", "Quinn: hi", "arg", "Quinnie", "sender", "quin");
        click(pat, "confirm16", DialogInterface.BUTTON_POSITIVE);
        Bundle to = pat.getSupportFragmentManager().findFragmentByTag("privatemessage").getArguments();
        assertEquals("Quinnie quin", to.getString("name") + " " + to.getString("uid"));
    }

    @Test
    public void newDrawingPushOpensTheMailbox() {
        MainActivity ray = signedIn("rayr", "Raymond");
        // Abigail is passed before Quinnie, so Quinnie ending up selected shows the choice
        // followed the push's sender "quin" and not the first entry.
        ray.onConfirm(7, "Abigail", "abby", null);
        ray.onConfirm(7, "Quinnie", "quin", null);
        push("titleLocKey", "dpnewdrawing", "bodyLocKey", "dpnewdrawing2", "bodyLocArgs", "Quinnie", "sender", "quin");
        click(ray, "confirm17", DialogInterface.BUTTON_POSITIVE);
        // the sender is the friend chosen in the mailbox
        assertEquals("Quinnie", ((Spinner) dialog(ray, "Mailbox").findViewById(R.id.mailfriendspinner))
                .getSelectedItem().toString());
    }

    @Test
    public void newTokenIsStoredForTheUser() {
        signedIn("stan", "Stanley");
        // onNewToken is called on a newly created service, and the token must land under
        // users/stan/fcmtok for the signed-in user.
        Robolectric.buildService(FCMservice.class).create().get().onNewToken("token-stan");
        ShadowLooper.idleMainLooper();
        assertEquals("token-stan",
                AccountManager.getDatabase().b("users").j("stan").j("fcmtok").snapshot().a.d.getValue());
    }

    /** A push with only literal text shows it; one naming an unknown string, or without a notification, shows nothing. */
    @Test
    public void pushTextRules() {
        MainActivity tess = signedIn("tess", "Tessie");
        // Two pushes must show nothing: one whose titleLocKey names a string the app lacks, and
        // one without any gcm.n keys.
        push("titleLocKey", "nosuchkey", "body", "lost");
        Bundle plain = new Bundle();
        plain.putString("title", "Silent");
        Robolectric.buildService(FCMservice.class).create().get().onMessageReceived(new RemoteMessage(plain));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(tess), !shown(tess).contains("lost") && !shown(tess).contains("Silent"));
        // With only literal title and body text, body and body2 are joined with a space, giving
        // "there friend".
        push("title", "Hello", "body", "there", "body2", "friend");
        assertTrue(shown(tess).contains("title=Hello, message=there friend"));
    }

    @Test
    public void shareInviteLinkBuildsTheLongLink() {
        MainActivity rob = signedIn("robo", "Roberto");
        // One app is registered for ACTION_SEND with text/plain so that the share has a target and
        // a chooser is started.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.Share";
        shadowOf(rob.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        rob.findViewById(R.id.share).performClick();
        click(rob, "Share", R.id.shareinvite);
        click(rob, "confirm19", DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(rob).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken after the last newline, so the shared text has to end with the link on
        // its own line; if there is no newline, lastIndexOf gives -1 and the whole text is parsed.
        Uri link = Uri.parse(text.substring(text.lastIndexOf('\n') + 1));
        assertEquals("sketchboard-links.example", link.getHost());
        assertEquals("https://sketchboard.example/invite?useremail=Roberto&useruid=robo", link.getQueryParameter("link"));
        assertEquals("com.example.sketchboard", link.getQueryParameter("apn"));
    }

    @Test
    public void inviteLinkOffersTheInviterAsContact() {
        MainActivity sue = user("suez", "Susannah");
        // The invite dialog is opened before the link arrives, and the final check reads the
        // inviter's name back out of its username field.
        click(sue, "invite", R.id.invitebtncan);
        sue.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        click(sue, "confirm7", DialogInterface.BUTTON_POSITIVE);
        assertTrue(sue.contactList.hasContact("Roberto"));
        click(sue, "confirm11", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Roberto", ((TextView) dialog(sue, "invite").findViewById(R.id.inviteusername)).getText().toString());
    }

    @Test
    public void launchLinkWhenSignedOutAsksToSignIn() {
        FirebaseAuth.getInstance().signOut();
        // The activity starts signed out with the link as its launch intent, so the shown text
        // must carry both code=12 and the inviter's name.
        MainActivity ted = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)))
                .setup().get();
        String shown = shown(ted);
        assertTrue(shown, shown.contains("code=12") && shown.contains("Roberto"));
    }
}
