/*
 * Drives the share screen end to end against the test server: each test signs in through the
 * harness and opens ShareActivity, either from the game page's check-in menu item or from a
 * hand-built intent. It then fills the message, taps a share button and checks the newest record
 * in the server's "shares" list, the toasts, a dialog or the next started intent. openShare waits
 * until the share button is enabled, so every test acts only once the screen's content has loaded.
 * Helpers read started intents and shown toasts from the application's shadow, and awaitStarted
 * skips unrelated starts.
 */
package com.zalsavan.gtv.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsavan.gtv.activity.fantasy.FantasyImportSiteActivity;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity;
import com.zalsavan.gtv.settings.SettingsTwitterOauthActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.ViewIds;

/** J20: check in to a game, or share to a feed or fantasy rivals, from the share screen. */
public class CheckInShareTest extends GamePageHarness {

    @Test
    public void checkInAlertsFollowers() {
        // signed out, check-in asks for an account first
        GamePageActivity anonymous = openGame(5001);
        // clickMenuItem returns true only when the activity handled the item, so this also proves
        // the check-in option is present while signed out.
        assertTrue(shadowOf(anonymous).clickMenuItem(ViewIds.checkin_option));
        assertEquals(SettingsAccountActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("alice@example.com", "alice123");
        GamePageActivity page = openGame(5001);
        assertTrue(shadowOf(page).clickMenuItem(ViewIds.checkin_option));
        // nextStarted hands over the intent the check-in item started, and openShare asserts it
        // targets ShareActivity before launching it.
        ShareActivity share = openShare(nextStarted());
        assertEquals("Knights at Fog", ((TextView) share.findViewById(ViewIds.game_title)).getText().toString());

        ((EditText) share.findViewById(ViewIds.message)).setText("Close one\nin Q2");
        share.findViewById(ViewIds.share_now).performClick();
        // Finishing is the success signal: the failure path in
        // smackTalkTagsARivalOrAsksForTheSiteAgain re-enables the button and keeps the screen open
        // instead.
        waitFor("shared", share::isFinishing);
        assertEquals("Success!\n", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Map<String, Object> stored = lastShare();
        // The stored user is the signed-in account's server id, 1 for Alice.
        assertEquals(1, stored.get("user"));
        assertEquals("game", stored.get("content_type"));
        assertEquals("5001", stored.get("object_id"));
        // The newline typed in the message reaches the server as a single space: "Close one\nin
        // Q2" is stored as "Close one in Q2".
        assertEquals("Close one in Q2", stored.get("description"));
        // A game check-in is stored with both notify and public true, unlike the feed post (public
        // false) and the smack post (notify false) below.
        assertEquals(true, stored.get("notify"));
        assertEquals(true, stored.get("public"));
    }

    @Test
    public void feedPostNeedsAMessage() {
        signIn("alice@example.com", "alice123");
        ShareActivity share = openShare(shareIntent(2, -1)); // FeedShareClickListener's
        // The count taken before the empty tap proves that tap sent nothing to the server.
        int before = server.getRecords("shares").size();

        share.findViewById(ViewIds.share_now).performClick();
        // A toast's visible text ends each line with a newline, hence the trailing "\n" after both
        // title and body.
        assertEquals("Empty message\nPlease enter a message and try again\n", toastText());
        assertEquals(before, server.getRecords("shares").size());

        ((EditText) share.findViewById(ViewIds.message)).setText("Who's watching tonight?");
        share.findViewById(ViewIds.share_now).performClick();
        waitFor("posted", share::isFinishing);
        Map<String, Object> stored = lastShare();
        assertEquals("user", stored.get("content_type"));
        // The object id is "1", the signed-in user's id, not the -1 passed in shareIntent, so a
        // feed share takes its target from the account.
        assertEquals("1", stored.get("object_id"));
        assertEquals(false, stored.get("public"));
    }

    @Test
    public void smackTalkTagsARivalOrAsksForTheSiteAgain() {
        signIn("alice@example.com", "alice123");
        ShareActivity smack = openShare(shareIntent(3, 9001)); // FantasyTeamShareClickListener's, Alice's team
        // A fantasy team share relabels the share button "Smack".
        assertEquals("Smack", ((Button) smack.findViewById(ViewIds.share_now)).getText().toString());
        android.widget.Spinner rivals = (android.widget.Spinner) smack.findViewById(ViewIds.tag_a_rival);
        // Two entries means the "Tag a rival" placeholder at position 0 plus one rival, and the
        // spinner is enabled only once that list has arrived.
        waitFor("rivals listed", () -> rivals.getCount() == 2 && rivals.isEnabled());
        assertEquals("Tag a rival", rivals.getItemAtPosition(0));
        rivals.setSelection(1);
        // The pump lets the spinner's selection callback run before the message is typed and sent.
        pump();
        ((EditText) smack.findViewById(ViewIds.message)).setText("My aces beat your arms");
        smack.findViewById(ViewIds.share_now).performClick();
        waitFor("smack posted", smack::isFinishing);
        Map<String, Object> stored = lastShare();
        assertEquals("fsleague", stored.get("content_type"));
        // Team 9001 is shared to its league, so the stored content type is "fsleague" with league
        // id 801 as the object id.
        assertEquals("801", stored.get("object_id"));
        assertEquals("1", stored.get("tagged_user"));
        assertEquals(false, stored.get("notify"));

        // Ben's fantasy site sign-in has run out: the post fails and the site's sign-in opens
        signIn("ben@example.com", "ben123");
        app.requestFantasySync(); // as the fantasy screens that lead here do
        // Ben's team entry 9003 exists only after the requested sync finishes, and shareIntent(3,
        // 9003) needs it.
        waitFor("Ben's teams synced", () -> service().getGameEntry(9003) != null);
        ShareActivity expired = openShare(shareIntent(3, 9003));
        waitFor("rivals listed", () -> ((android.widget.Spinner) expired.findViewById(ViewIds.tag_a_rival)).isEnabled());
        ((EditText) expired.findViewById(ViewIds.message)).setText("Hub talk");
        expired.findViewById(ViewIds.share_now).performClick();
        // On failure the screen re-enables the share button rather than finishing, so the wait
        // ends when the post attempt has come back.
        waitFor("post failed", () -> expired.findViewById(ViewIds.share_now).isEnabled());
        // toasts() joins every shown toast, so the login-expired message is found even though it
        // is not the last toast.
        assertTrue(toasts(), toasts().contains("Login Expired for League Hub\nPlease login again\n"));
        assertEquals("Failed to Connect\nPlease try again later.\n", toastText());
        assertTrue(!expired.isFinishing());
        Intent signInAgain = nextStarted();
        assertEquals(FantasyImportSiteActivity.class.getName(), signInAgain.getComponent().getClassName());
        // The re-sign-in intent names the fantasy site (2) and competition (2001) whose login
        // expired, so that site's sign-in opens directly.
        assertEquals(2, signInAgain.getIntExtra("site_id", 0));
        assertEquals(2001, signInAgain.getIntExtra("competition_id", 0));
    }

    @Test
    public void twitterFailureOffersARetryOfTwitterOnly() throws Exception {
        signIn("alice@example.com", "alice123");
        GamePageActivity page = openGame(5001);
        assertTrue(shadowOf(page).clickMenuItem(ViewIds.checkin_option));
        // Built through an ActivityController rather than openShare so the test can pause and
        // resume this same instance around the Twitter sign-in.
        ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class, nextStarted()).setup();
        ShareActivity share = screen.get();
        waitFor("share screen ready", () -> share.findViewById(ViewIds.share_now).isEnabled());
        CheckBox twitter = (CheckBox) share.findViewById(ViewIds.post_to_twitter);
        TextView preview = (TextView) share.findViewById(ViewIds.url);
        assertTrue(!twitter.isChecked());

        // no Twitter account yet: the box opens the Twitter sign-in for this share
        twitter.performClick();
        // awaitStarted skips any other intents started in between, such as the server's messages.
        Intent signIn = awaitStarted(SettingsTwitterOauthActivity.class);
        // The sign-in carries the share type (1, a game) and game id, so it knows which share to
        // return to.
        assertEquals(1, signIn.getIntExtra("share_type", 0));
        assertEquals(5001, signIn.getIntExtra("share_game_id", 0));

        // back from the sign-in (which stores the account's token): the tweet gets the short link
        screen.pause();
        // The tokens are set while the screen is paused, so on resume it finds a Twitter account
        // and fetches the short link for the preview.
        app.setTwitterToken("1-token");
        app.setTwitterTokenSecret("secret");
        screen.resume();
        waitFor("short link", () -> preview.getText().length() > 0);
        assertEquals("Fog vs Knights #KnightsvFog #playmeter api.dev.example/s/1", preview.getText().toString());
        // HttpURLConnection follows same-protocol redirects by default, so getURL after reading
        // shows where the short link lands.
        HttpURLConnection link = (HttpURLConnection) new URL("http://api.dev.example/s/1").openConnection();
        String gamePage = new String(link.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("http://api.dev.example/basketball/nba/game/5001/", link.getURL().toString());
        assertTrue(gamePage, gamePage.contains("<h1>Game: New York Knights at San Francisco Fog</h1>"));

        ((EditText) share.findViewById(ViewIds.message)).setText("Tip-off!");
        int before = server.getRecords("shares").size();
        share.findViewById(ViewIds.share_now).performClick();
        waitFor("partial success", () -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog partial = (AlertDialog) latestDialog();
        assertEquals("Partial Success", shadowOf(partial).getTitle().toString());
        String msg = shadowOf(partial).getMessage().toString();
        assertTrue(msg, msg.startsWith("Problem accessing Twitter: ") && msg.endsWith("\n\nNote: trying again will only affect Twitter"));
        // Exactly one new share record: the server post succeeded and only Twitter failed.
        assertEquals(before + 1, server.getRecords("shares").size());
        // After a partial success only the Twitter box stays enabled, and alert_my_friends is
        // disabled, so a retry cannot post to the server again.
        assertTrue(!share.isFinishing() && twitter.isEnabled() && !share.findViewById(ViewIds.alert_my_friends).isEnabled());

        // the retry goes to Twitter alone
        partial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        share.findViewById(ViewIds.share_now).performClick();
        waitFor("second answer", () -> latestDialog() != partial && latestDialog() != null);
        assertEquals("Partial Success", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
        // The record count is unchanged after the retry, which proves the second tap went to
        // Twitter alone.
        assertEquals(before + 1, server.getRecords("shares").size());
        // The controller-built screen is torn down explicitly because it was not created through
        // launch.
        screen.pause().stop().destroy();
    }

    @Test
    public void shareToAnotherApp() {
        signIn("alice@example.com", "alice123");
        GamePageActivity page = openGame(5013);
        assertTrue(shadowOf(page).clickMenuItem(ViewIds.checkin_option));
        ShareActivity share = openShare(nextStarted());
        ((EditText) share.findViewById(ViewIds.message)).setText("What a game");

        share.findViewById(ViewIds.share_other).performClick();
        Intent chooser = nextStarted();
        // "Share other" wraps an ACTION_SEND in a system chooser, so the plain-text send intent is
        // read from the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("What a game I watched "));
        assertTrue(text, text.contains("\nhttp://api.dev.example/basketball/nba/game/5013/\n"));
        assertTrue(text, text.endsWith("Get the free Playmeter app now.\nhttp://playmeter.example/"));
        // The subject must appear verbatim inside the body text.
        assertTrue(text.contains(send.getStringExtra(Intent.EXTRA_SUBJECT)));
    }

    @Test
    public void facebookSignInWhileSharingAsksFacebookForTheProfile() {
        signIn("alice@example.com", "alice123");
        ShareActivity share = openShare(shareIntent(1, 5001));

        // the user signs in to Facebook (again) while the share screen shows; the SDK reports each
        // session change to the screen's callback
        openFacebookSession("token-1");
        // Closing and reopening gives the screen's callback a fresh open session, with a different
        // token, to react to.
        Session.getActiveSession().closeAndClearTokenInformation();
        pump();
        openFacebookSession("token-2");

        // the screen asks Facebook for the profile, which can't be reached from here
        waitFor("profile answer", () -> !toastText().isEmpty());
        // The profile request cannot reach Facebook from the test, so the screen reports "Failed
        // to Connect" with Facebook's error text.
        assertTrue(toastText(), toastText().startsWith("Failed to Connect\nFacebook says: "));
        waitFor("share button back", () -> share.findViewById(ViewIds.share_now).isEnabled());
        // The active Session is process-wide static state, so it is closed and cleared to keep it
        // out of later tests.
        Session.getActiveSession().closeAndClearTokenInformation();
        Session.setActiveSession(null);
    }

    private void openFacebookSession(String token) {
        Session session = new Session(app);
        // The session becomes active before it opens, and the pump lets the screen pick up the
        // change of active session first.
        Session.setActiveSession(session);
        pump();
        // The token has no expiry or refresh date and carries the email and publish_actions
        // permissions, and no status callback is passed.
        session.open(AccessToken.createFromExistingAccessToken(token, null, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
                List.of("email", "publish_actions")), null);
        pump();
    }

    /** The next start of that activity (passing over others, such as the server's messages). */
    private Intent awaitStarted(Class<?> cls) {
        // A one-element array because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            // Each pass drains started intents, dropping non-matching ones and those with no
            // component, until a match is kept or none remain; waitFor then retries.
            for (Intent i; found[0] == null && (i = nextStarted()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
                    found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private static String toasts() {
        // Concatenates the visible text of every toast shown so far, in order, for membership
        // checks and failure messages.
        StringBuilder sb = new StringBuilder();
        for (android.widget.Toast t : shadowApp().getShownToasts())
            sb.append(visibleText(t.getView()));
        return sb.toString();
    }

    /** The share screen as the intent opens it, once its content is ready. */
    private ShareActivity openShare(Intent intent) {
        assertNotNull(intent);
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareActivity share = launch(ShareActivity.class, intent);
        // The share button is enabled only once the screen's content is ready, so callers never
        // act on a half-loaded screen.
        waitFor("share screen ready", () -> share.findViewById(ViewIds.share_now).isEnabled());
        return share;
    }

    /** As AbstractActivity.shareGame asks for it: type 1 game, 2 the user's feed, 3 a fantasy team's league. */
    private Intent shareIntent(int type, int id) {
        // The title and link extras are empty, so anything the screen shows comes from its own
        // loading.
        return new Intent(app, ShareActivity.class).putExtra("share_type", type).putExtra("share_game_id", id)
                .putExtra("share_game_title", "").putExtra("share_game_link", "");
    }

    private Map<String, Object> lastShare() {
        List<Map<String, Object>> shares = server.getRecords("shares");
        // The last record is the newest share, and with no records get(-1) fails rather than
        // returning null.
        return shares.get(shares.size() - 1);
    }
}
