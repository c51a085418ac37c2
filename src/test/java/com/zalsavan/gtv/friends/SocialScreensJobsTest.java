package com.zalsavan.gtv.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.activity.FeedActivity;
import com.zalsavan.gtv.activity.feed.FeedFragment;
import com.zalsavan.gtv.activity.friends.UserProfileActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import unnamed.LoginRequest;
import unnamed.ViewIds;

/** Jobs J21 (activity feed), J29 (user profile) and J30 (invite reminder). */
@Config(shadows = AppHarness.PostingWebView.class)
public class SocialScreensJobsTest extends AppHarness {

    /** J30: after eight days and six uses the guide shows the invite reminder; inviting stops it for good. */
    @Test
    public void inviteReminderOnTheGuide() {
        // The reminder's state lives in the package-named private preferences; first use is set
        // nine days back and the count to five, so this launch is the sixth.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putLong("APPIREFERRAL_FIRST_USE_DATE", System.currentTimeMillis() - 9 * 86400000L)
                .putInt("APPIREFERRAL_USE_COUNT", 5).commit();
        // The invite button needs a mail app to resolve before it can open a chooser.
        addEmailApp();
        GuideActivity guide = launch(GuideActivity.class);
        Dialog reminder = latestDialog();
        assertNotNull("no reminder", reminder);
        assertTrue(reminder.isShowing());
        // The app label is read at run time, because the reminder's texts embed it.
        String label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
        assertEquals("If you enjoy " + label + ", invite your friends to use it too.",
                ((TextView) reminder.findViewById(ViewIds.appirater_message_area)).getText().toString());
        Button invite = (Button) reminder.findViewById(ViewIds.appirater_rate_button);
        assertEquals("Share " + label + " with Friends", invite.getText().toString());
        // Inviting closes the dialog, opens the mail chooser, sets the RATED_CURRENT_VERSION flag
        // and leaves the count at 6.
        invite.performClick();
        assertFalse(reminder.isShowing());
        Intent chooser = nextStarted();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Using a new app - Scoreline Sports", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(prefs.getBoolean("APPIREFERRAL_RATED_CURRENT_VERSION", false));
        assertEquals(6, prefs.getInt("APPIREFERRAL_USE_COUNT", 0));
    }

    /** J30 rules: not due before six uses; "No, thanks" stops the reminder and the counting. */
    @Test
    public void inviteReminderNotDueAndDeclined() {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putLong("APPIREFERRAL_FIRST_USE_DATE", System.currentTimeMillis() - 9 * 86400000L)
                .putInt("APPIREFERRAL_USE_COUNT", 3).commit();
        // This launch raises three uses to four, still below six, so no dialog appears.
        launch(GuideActivity.class);
        assertNull(latestDialog());
        assertEquals(4, prefs.getInt("APPIREFERRAL_USE_COUNT", 0));

        // Five becomes six on the next launch, which shows the reminder with its later button
        // hidden.
        prefs.edit().putInt("APPIREFERRAL_USE_COUNT", 5).commit();
        launch(GuideActivity.class);
        Dialog reminder = latestDialog();
        assertTrue(reminder.isShowing());
        assertEquals(View.GONE, reminder.findViewById(ViewIds.appirater_rate_later_button).getVisibility());
        // "No, thanks" records DECLINED_TO_RATE and starts nothing.
        reminder.findViewById(ViewIds.appirater_cancel_button).performClick();
        assertFalse(reminder.isShowing());
        assertTrue(prefs.getBoolean("APPIREFERRAL_DECLINED_TO_RATE", false));
        assertNull(nextStarted());

        // The next launch shows no new dialog, since latestDialog is still the declined one, and
        // the count stays at 6.
        launch(GuideActivity.class);
        assertTrue(latestDialog() == reminder);
        assertEquals(6, prefs.getInt("APPIREFERRAL_USE_COUNT", 0));
    }

    /** J21: the guide's drawer opens Alice's feed page (her and Carla's shares), posted with her cookie; a ready page then updates through its script. */
    @Test
    public void activityFeed() throws Exception {
        signIn("alice@example.com", "alice123");
        GuideActivity guide = launch(GuideActivity.class);
        // The drawer's Feed row is clicked through its title_layout child.
        drawerRow(openDrawer(guide), "Feed").findViewById(ViewIds.title_layout).performClick();
        FeedActivity feed = follow(FeedActivity.class);
        // The feed's web view comes from a pager fragment that may not exist yet, so the wait
        // checks for it before reading postedUrl.
        waitFor("feed posted", () -> feedView(feed) != null && ((PostingWebView) Shadow.extract(feedView(feed))).postedUrl != null);
        WebView web = feedView(feed);
        PostingWebView posted = Shadow.extract(web);
        assertTrue(posted.postedUrl, posted.postedUrl.startsWith("http://api.dev.example/app/2.3/feed/?type=my&device_type="));
        // The post body is the single form field user_cookie, holding the cookie that the sign-in
        // left.
        assertEquals("user_cookie=" + app.getCookie(), new String(posted.postedData, StandardCharsets.UTF_8));
        String page = browse(web);
        // The page holds the two shares named but not "Can't wait", and the zalsavan_it container
        // stays hidden.
        assertTrue(page, page.contains("Close one in the fourth") && page.contains("What a finish") && !page.contains("Can't wait"));
        assertEquals(View.GONE, feed.findViewById(ViewIds.zalsavan_it_container).getVisibility());

        // Once the page is ready, a refresh loads the page's update script instead of posting
        // again.
        feed.doRefresh();
        assertEquals("javascript:ZalsavanFeed.updateWithSinceRequest()", shadowOf(web).getLastLoadedUrl());
        // a second refresh waits until the page's script answers
        web.loadUrl("about:blank");
        feed.doRefresh();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zalsavan://request_success");
        feed.doRefresh();
        assertEquals("javascript:ZalsavanFeed.updateWithSinceRequest()", shadowOf(web).getLastLoadedUrl());
    }

    /** J21 rule: with no cookie yet and the server out of reach, the feed says it cannot contact the server. */
    @Test
    public void activityFeedOffline() {
        signIn("alice@example.com", "alice123");
        // With no cookie stored and the server stopped, nothing is posted to the web view.
        app.clearCookie();
        server.stop();
        FeedActivity feed = launch(FeedActivity.class);
        // Waits up to 30000 ms for the failure toast.
        waitFor("failure shown", 30000, () -> !toastText().isEmpty());
        assertEquals("Cannot Contact Server\n" + app.getString(unnamed.StringResources.pls_try_refresh_later) + "\n", toastText());
        assertNull(((PostingWebView) Shadow.extract(feedView(feed))).postedUrl);
    }

    /** J29: Dan's page posted with Alice's cookie reports she doesn't follow him; the menu follows, then unfollows. */
    @Test
    public void userProfileFollowMenu() throws Exception {
        signIn("alice@example.com", "alice123");
        // The userId extra picks whose page opens, here Dan's (4).
        UserProfileActivity profile = launch(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class).putExtra("userId", 4));
        WebView web = (WebView) profile.findViewById(ViewIds.webview);
        PostingWebView posted = Shadow.extract(web);
        // The profile is posted to the user's URL with page_params=true and carries the cookie, as
        // the feed does.
        assertTrue(posted.postedUrl, posted.postedUrl.startsWith("http://api.dev.example/app/2.3/user/4/?page_params=true&device_type="));
        assertEquals("user_cookie=" + app.getCookie(), new String(posted.postedData, StandardCharsets.UTF_8));
        String page = browse(web);
        assertTrue(page, page.contains("Dan Diaz") && page.contains("Football writer"));
        assertEquals("Follow", followItem(profile).getText().toString());

        followItem(profile).performClick();
        waitFor("Dan followed", () -> server.isFollowing(1, 4));
        waitFor("menu says Unfollow", () -> "Unfollow".contentEquals(followItem(profile).getText()));
        // Fetching the page again after the follow shows the new follower count.
        assertTrue(browse(web).contains("1 followers"));

        followItem(profile).performClick();
        waitFor("Dan unfollowed", () -> !server.isFollowing(1, 4));
        waitFor("menu says Follow", () -> "Follow".contentEquals(followItem(profile).getText()));

        // one's own page has no follow item
        UserProfileActivity own = launch(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("userId", 1));
        // On Alice's own page (userId 1), no follow item is shown.
        assertNull(followItem(own));
    }

    /** J29 rules: offline the follow fails with the code's message; signed out, following asks for an account. */
    @Test
    public void userProfileFollowOfflineAndSignedOut() throws Exception {
        UserProfileActivity anonymous = launch(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("userId", 3));
        // Signed out, the follow item still shows, but clicking it leads to the account screen.
        followItem(anonymous).performClick();
        assertEquals(SettingsAccountActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("alice@example.com", "alice123");
        UserProfileActivity profile = launch(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("userId", 3));
        // The page is loaded first, so its links have set the item to Unfollow before it is read.
        browse((WebView) profile.findViewById(ViewIds.webview));
        assertEquals("Unfollow", followItem(profile).getText().toString());
        server.stop();
        followItem(profile).performClick();
        waitFor("failure shown", () -> toastText().startsWith("Failed to Unfollow"));
        // An offline unfollow fails, and the item keeps reading Unfollow.
        assertEquals("Unfollow", followItem(profile).getText().toString());
    }

    // ---- helpers

    private void signIn(String email, String password) {
        LoginRequest login = new LoginRequest(app, app.encodeToken(email, password));
        // Logs in synchronously through the app's request, expecting result 0, then saves the
        // token.
        assertEquals(0, login.execute2());
        app.saveToken2(app.encodeToken(email, password));
    }

    /** The follow item as the action bar shows it (null when the menu has none). */
    private static TextView followItem(Activity a) {
        // Idles the main looper for 50 ms so pending menu changes reach the action bar; a hidden
        // or missing item yields null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        View v = a.getWindow().getDecorView().findViewById(ViewIds.follow_option);
        return v != null && v.isShown() ? (TextView) v : null;
    }

    private static List<View> all(View root, List<View> out) {
        // A pre-order, depth-first walk that fills and returns the given list.
        out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                all(((ViewGroup) root).getChildAt(i), out);
        return out;
    }

    /**
     * Loads the page the web view was asked to post, as the WebView would: the page starts, its
     * load-time script calls its zalsavan:// link, the page finishes. Returns the page.
     */
    private String browse(WebView web) throws Exception {
        PostingWebView posted = Shadow.extract(web);
        // Setting output and writing the recorded bytes makes the request a POST with the same
        // body the web view was given.
        HttpURLConnection c = (HttpURLConnection) new URL(posted.postedUrl).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(posted.postedData);
        assertEquals(200, c.getResponseCode());
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, posted.postedUrl, null);
        Matcher m = Pattern.compile("location\\s*=\\s*'(zalsavan://[^']*)';</script>").matcher(html);
        while (m.find())
            client.shouldOverrideUrlLoading(web, m.group(1));
        client.onPageFinished(web, posted.postedUrl);
        pump();
        return html;
    }

    private static WebView feedView(FeedActivity a) {
        // Returns null while the pager has not yet made the feed fragment, which lets waitFor poll
        // until it exists.
        FeedFragment f = FeedActivity.getPagerAdapter(a).getFragment(FeedActivity.FRAGS.FEED.getIndex());
        return f == null ? null : f.getWebView();
    }

    private void addEmailApp() {
        ResolveInfo mailer = new ResolveInfo();
        mailer.activityInfo = new ActivityInfo();
        mailer.activityInfo.packageName = "com.example.mail";
        mailer.activityInfo.name = "com.example.mail.Compose";
        // The mail app is registered for the same ACTION_SEND intent of type "plain/text" that the
        // friends tests use.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mailer);
    }
}
