/*
 * Robolectric tests drive the friends screens against the harness's server and check two things
 * side by side: what the screens show, and what the server records, such as follows and invites.
 * Each test signs in through the app's own login request, launches or follows into an activity,
 * then acts through helpers that walk the view tree. all() flattens the tree, row() and
 * rowButton() find a friend row by name on the shown page, clickText() climbs from a matching
 * label to its nearest clickable ancestor, and clickRowWithText() clicks a ListView item. The
 * Facebook tests open an SDK session from a token built here and answer the SDK's friends request
 * with a connection built in the test. They end its request dialog by handing redirects to the
 * dialog's web view client.
 */
package com.zalsavan.gtv.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Request;
import com.facebook.Session;
import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;
import com.zalsavan.gtv.activity.friends.ExpertsActivity;
import com.zalsavan.gtv.activity.friends.FriendsActivity;
import com.zalsavan.gtv.activity.friends.SearchFriendsActivity;
import com.zalsavan.gtv.activity.friends.UserProfileActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity;
import com.zalsavan.gtv.settings.SettingsActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.FriendsCallback;
import unnamed.LoginRequest;
import unnamed.StringResources;
import unnamed.ViewIds;

/** Jobs J22 to J28: the friends hub, following back, unfollowing, adding friends, search, Facebook, experts. */
public class FriendsJobsTest extends AppHarness {

    /** J22 + J23 + J24: Profile → Find Friends; Alice's followers (Ben) and following (Carla); follow back, unfollow. */
    @Test
    public void friendsHubFollowBackAndUnfollow() {
        // Signing in first lets the screens list Alice's own followers and following; the server
        // checks below use id 1 for her, 2 for Ben and 3 for Carla.
        signIn("alice@example.com", "alice123");
        SettingsActivity settings = launch(SettingsActivity.class);
        // Reaches the hub through the settings list row, as a user would, so follow() can pick up
        // the activity that the click started.
        clickRowWithText(settings.findViewById(ViewIds.settings_list), "Find Friends");
        FriendsActivity friends = follow(FriendsActivity.class);
        ViewPager pager = (ViewPager) friends.findViewById(ViewIds.pager);
        // The pager has three pages, and page index 1 carries the title FOLLOWERS.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("FOLLOWERS", pager.getAdapter().getPageTitle(1));

        // Pages are chosen by the FRAGS index rather than a literal, so the test follows the
        // activity's own page order.
        pager.setCurrentItem(FriendsActivity.FRAGS.FOLLOWERS.getIndex());
        waitFor("followers listed", () -> visibleText(friends).contains("Ben Baker"));
        Button followBack = rowButton(friends, "Ben Baker");
        assertEquals("Follow", followBack.getText().toString());
        followBack.performClick();
        // The server's record is awaited first, then the row, whose button is hidden once the
        // follow shows.
        waitFor("Ben followed", () -> server.isFollowing(1, 2));
        waitFor("row shows followed", () -> rowButton(friends, "Ben Baker").getVisibility() == View.GONE);

        pager.setCurrentItem(FriendsActivity.FRAGS.INCOMING.getIndex());
        waitFor("following listed", () -> visibleText(friends).contains("Carla Cruz"));
        Button unfollow = rowButton(friends, "Carla Cruz");
        assertEquals("Unfollow", unfollow.getText().toString());
        unfollow.performClick();
        waitFor("Carla unfollowed", () -> !server.isFollowing(1, 3));
        // After the unfollow, Carla's row leaves the list, while Ben's row, followed just above,
        // stays.
        waitFor("row gone", () -> !visibleText(friends).contains("Carla Cruz"));
        assertTrue(visibleText(friends).contains("Ben Baker"));
    }

    /** J22-J24, J28 rules: with the server out of reach, each action says so in the code's words and the lists stay. */
    @Test
    public void friendsActionsOffline() {
        signIn("alice@example.com", "alice123");
        // Opens the activity directly on page 1, the followers page, through the "tabindex" extra.
        FriendsActivity friends = launch(FriendsActivity.class, new Intent(app, FriendsActivity.class).putExtra("tabindex", 1));
        ViewPager pager = (ViewPager) friends.findViewById(ViewIds.pager);
        waitFor("followers listed", () -> visibleText(friends).contains("Ben Baker"));
        // The server is stopped only after the lists have loaded, so each failure below comes from
        // an action, not from the first load.
        server.stop();
        // Each failure toast reads as its title, a newline, the app's try-again-later string and a
        // trailing newline; for example "Failed to Follow" + this suffix.
        String later = "\n" + app.getString(StringResources.pls_try_again_later) + "\n";

        rowButton(friends, "Ben Baker").performClick();
        waitFor("follow failed", () -> ("Failed to Follow" + later).equals(toastText()));
        // A failed follow leaves the button reading Follow, unlike the success case, where the
        // button hides.
        assertEquals("Follow", rowButton(friends, "Ben Baker").getText().toString());

        pager.setCurrentItem(FriendsActivity.FRAGS.INCOMING.getIndex());
        waitFor("following listed", () -> visibleText(friends).contains("Carla Cruz"));
        rowButton(friends, "Carla Cruz").performClick();
        waitFor("unfollow failed", () -> ("Failed to Unfollow" + later).equals(toastText()));
        assertTrue(visibleText(friends).contains("Carla Cruz"));

        // Clears the recorded toasts so toastText only reflects what the refresh shows next.
        ShadowToast.reset();
        friends.findViewById(ViewIds.refresh_option).performClick();
        waitFor("refresh failed", () -> ("Cannot Contact Server" + later).equals(toastText()));
        assertTrue(visibleText(friends).contains("Carla Cruz"));

        ShadowToast.reset();
        // The experts screen loads on launch, so launching it offline is enough to raise the
        // failure toast.
        launch(ExpertsActivity.class);
        waitFor("experts failed", () -> ("Cannot Contact Server" + later).equals(toastText()));
    }

    /** J25: the add tab's rows; email and SMS invites go out through the device's apps; search needs sign-in. */
    @Test
    public void addFriendsRowsAndInvites() {
        // Marks the shadow device as having telephony before the add tab is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        FriendsActivity friends = launch(FriendsActivity.class);
        // No sign-in here, so the add tab is seen signed out; the row order is fixed by comparing
        // where each label first appears in the screen's visible text.
        String rows = visibleText(friends);
        assertTrue(rows, rows.indexOf("Search all Examplers") < rows.indexOf("Expert Examplers")
                && rows.indexOf("Expert Examplers") < rows.indexOf("Facebook") && rows.indexOf("Facebook") < rows.indexOf("Email Invite")
                && rows.indexOf("Email Invite") < rows.indexOf("SMS (text) Invite"));

        clickText(friends, "Email Invite");
        // With no app yet resolving the send intent, the row only toasts and starts nothing.
        assertEquals("No Email App\nPlease set up an email account on this device first.\n", toastText());
        assertNull(nextStarted());

        ResolveInfo mailer = new ResolveInfo();
        mailer.activityInfo = new ActivityInfo();
        mailer.activityInfo.packageName = "com.example.mail";
        mailer.activityInfo.name = "com.example.mail.Compose";
        // Registers a mail app for an ACTION_SEND intent of type "plain/text"; after this, the
        // same row opens a chooser that wraps the mail intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mailer);
        clickText(friends, "Email Invite");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("What sports to watch?", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("I use Zalsavan Sports to find the most exciting games"));

        clickText(friends, "SMS (text) Invite");
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // The SMS invite is a plain ACTION_SEND whose text is only the download link.
        assertEquals("http://www.scoreline.example/apps/get/", sms.getStringExtra(Intent.EXTRA_TEXT));

        // signed out, search, experts and Facebook lead to the account screen first
        clickText(friends, "Search all Examplers");
        assertEquals(SettingsAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickText(friends, "Facebook");
        assertEquals(SettingsAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** J26: search a user by email: a bad address, oneself, a user to follow, an unknown address to invite. */
    @Test
    public void searchUserByEmail() {
        signIn("alice@example.com", "alice123");
        FriendsActivity friends = launch(FriendsActivity.class);
        clickText(friends, "Search all Examplers");
        SearchFriendsActivity search = follow(SearchFriendsActivity.class);
        EditText email = (EditText) search.findViewById(ViewIds.email);
        Button go = (Button) search.findViewById(ViewIds.search);

        // "abc" fails the address check before any request is made, so the toast is read at once,
        // without waiting.
        email.setText("abc");
        go.performClick();
        assertEquals("Invalid Entry\nPlease enter a valid email address\n", toastText());

        // The address still matches Alice herself despite the surrounding spaces.
        email.setText(" alice@example.com ");
        go.performClick();
        waitFor("self found", () -> search.findViewById(ViewIds.searchResults).isShown());
        assertEquals("We found:", ((TextView) search.findViewById(ViewIds.resultsTitle)).getText().toString());
        // On one's own result, the left button's follow is refused with a toast, and the right
        // button returns to the search form.
        search.findViewById(ViewIds.leftButton).performClick();
        assertEquals("Follow error\nCannot follow self\n", toastText());
        search.findViewById(ViewIds.rightButton).performClick();
        assertTrue(search.findViewById(ViewIds.searchForm).isShown());

        email.setText("dan@example.com");
        go.performClick();
        waitFor("Dan found", () -> search.findViewById(ViewIds.searchResults).isShown());
        assertEquals("Follow", ((Button) search.findViewById(ViewIds.leftButton)).getText().toString());
        search.findViewById(ViewIds.leftButton).performClick();
        // Dan is user 4; after a successful follow, the form comes back and a success toast names
        // the address.
        waitFor("Dan followed", () -> server.isFollowing(1, 4));
        waitFor("form back", () -> search.findViewById(ViewIds.searchForm).isShown());
        assertEquals("Success\nYou are now following: dan@example.com\n", toastText());

        // An address with no user turns the result into an invite offer; clicking it stores a
        // server record with provider "email", the address and the inviter's id, 1.
        email.setText("zed@example.com");
        go.performClick();
        waitFor("nobody found", () -> search.findViewById(ViewIds.searchResults).isShown());
        assertEquals("We couldn't find:", ((TextView) search.findViewById(ViewIds.resultsTitle)).getText().toString());
        Button invite = (Button) search.findViewById(ViewIds.leftButton);
        assertEquals("Send an invite to: zed@example.com", invite.getText().toString());
        invite.performClick();
        waitFor("invite stored", () -> !server.getRecords("invites").isEmpty());
        Map<String, Object> rec = server.getRecords("invites").get(0);
        assertEquals("email", rec.get("provider"));
        assertEquals("zed@example.com", rec.get("email"));
        assertEquals(1, ((Number) rec.get("user")).intValue());
    }

    /** J28: experts by group; following one (sign-in needed); a followed one opens its profile. */
    @Test
    public void expertsFollowAndProfile() {
        signIn("alice@example.com", "alice123");
        FriendsActivity friends = launch(FriendsActivity.class);
        clickText(friends, "Expert Examplers");
        ExpertsActivity experts = follow(ExpertsActivity.class);
        // Waits for Dan's row before reading the text of the whole list.
        waitFor("experts listed", () -> visibleText(experts).contains("Dan Diaz"));
        String text = visibleText(experts);
        // Each group heading comes before its experts: Basketball, then Carla, then Football, then
        // Dan with his "Football writer" line.
        assertTrue(text, text.indexOf("Basketball") < text.indexOf("Carla Cruz") && text.indexOf("Carla Cruz") < text.indexOf("Football")
                && text.indexOf("Football") < text.indexOf("Dan Diaz") && text.contains("Football writer"));

        // Clicking an expert who is not yet followed follows them, and no activity starts.
        clickText(experts, "Dan Diaz");
        waitFor("Dan followed", () -> server.isFollowing(1, 4));
        assertNull(nextStarted());

        // Carla, whom Alice already follows, opens UserProfileActivity with her userId, 3.
        clickText(experts, "Carla Cruz");
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra("userId", -1));
    }

    /**
     * J27: with a Facebook session, Facebook's friend list (handed to the SDK as the connection it
     * reads) is matched to users by find_friends; Ben is followed, Zoe invited through the SDK's
     * request dialog (cancelled, failed, then sent), and the invite is stored with its request id.
     */
    @Test
    public void facebookFriendsFollowAndInvite() throws Exception {
        signIn("alice@example.com", "alice123");
        // The session is opened before the launch so that AddFbFriendsActivity finds an active
        // one.
        Session session = openFacebookSession();
        FriendsActivity friends = launch(FriendsActivity.class);
        List<Runnable> held = new ArrayList<>();
        // Collects the AsyncTask runnables the Facebook screen starts into held instead of running
        // them; the default executor is put back as soon as the activity is up.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        clickText(friends, "Facebook");
        AddFbFriendsActivity fb = follow(AddFbFriendsActivity.class);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // the app's own Graph request is held (Facebook can't be reached); Facebook's answer:
        Request.executeConnectionAndWait(graphAnswer("{\"data\":[{\"id\":\"100002\",\"name\":\"Ben Baker\"},"
                + "{\"id\":\"100009\",\"name\":\"Zoe Zed\"}]}"),
                Arrays.asList(Request.newMyFriendsRequest(session, new FriendsCallback(fb))));
        // Waits for Zoe, the last name in the answer, before reading the sections.
        waitFor("friends listed", () -> visibleText(fb).contains("Zoe Zed"));
        String text = visibleText(fb);
        // Ben, a user, sits between the two headings, and Zoe, who is not a user, gets an Invite
        // button.
        assertTrue(text, text.indexOf("Your Facebook friends who use Zalsavan") < text.indexOf("Ben Baker")
                && text.indexOf("Ben Baker") < text.indexOf("Friends who haven't discovered Zalsavan"));
        assertEquals("Invite", rowButton(fb, "Zoe Zed").getText().toString());

        rowButton(fb, "Ben Baker").performClick();
        waitFor("Ben followed", () -> server.isFollowing(1, 2));
        // Following from this screen hides the row's button, as on the friends hub.
        waitFor("Ben checked", () -> rowButton(fb, "Ben Baker").getVisibility() == View.GONE);

        rowButton(fb, "Zoe Zed").performClick();
        // The first of the three redirects, the cancelled one, leaves no toast and stores nothing.
        finishRequestDialog("fbconnect://success?error_code=4201");
        assertEquals("", toastText());
        rowButton(fb, "Zoe Zed").performClick();
        // A redirect with an error_msg gives a toast starting "Facebook Invite Failed:", and the
        // invites table stays empty.
        finishRequestDialog("fbconnect://success?error_code=100&error_msg=Bad+request");
        assertTrue(toastText(), toastText().startsWith("Facebook Invite Failed:"));
        assertTrue(server.getRecords("invites").isEmpty());
        rowButton(fb, "Zoe Zed").performClick();
        // A redirect with a request id and a recipient stores the invite: request_id "555", sid
        // "100009" (Zoe's Facebook id from the list) and her first name, then hides her button.
        finishRequestDialog("fbconnect://success?request=555&to%5B0%5D=100009");
        waitFor("invite stored", () -> !server.getRecords("invites").isEmpty());
        Map<String, Object> rec = server.getRecords("invites").get(0);
        assertEquals("facebook", rec.get("provider"));
        assertEquals("555", rec.get("request_id"));
        assertEquals("100009", rec.get("sid"));
        assertEquals("Zoe", rec.get("fname"));
        assertEquals(View.GONE, rowButton(fb, "Zoe Zed").getVisibility());
        // Runs the held runnables on their own threads at the end, so the tasks collected earlier
        // do not stay pending.
        held.forEach(r -> new Thread(r).start());
    }

    /** J27 rules: without a Facebook session the SDK's login opens; with one but no way to Facebook, the request fails in the code's words. */
    @Test
    public void facebookFriendsLoginAndUnreachable() throws Exception {
        // the SDK keeps its session and its token cache (in the first test's context) statically
        new Session(app).closeAndClearTokenInformation();
        // Clearing the active session as well leaves nothing from the other Facebook test to open
        // a session here.
        Session.setActiveSession(null);
        signIn("alice@example.com", "alice123");
        // With no session, the screen starts the SDK's LoginActivity and stays open.
        AddFbFriendsActivity fb = launch(AddFbFriendsActivity.class);
        Intent login = nextStarted();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        assertFalse(fb.isFinishing());
        // A second refresh, still without a session, finishes the activity.
        fb.doRefresh();
        assertTrue("a second try without a session leaves", fb.isFinishing());

        // With a session but Graph unreachable, the request fails with a "Facebook Request Failed:
        // " toast and the screen finishes.
        openFacebookSession();
        AddFbFriendsActivity again = launch(AddFbFriendsActivity.class);
        // shownToasts holds every toast shown, so the match does not depend on this toast being
        // the latest one.
        waitFor("request failed", () -> shownToasts().stream().anyMatch(t -> t.startsWith("Facebook Request Failed: ")));
        assertTrue(again.isFinishing());
    }

    // ---- helpers

    private void signIn(String email, String password) {
        // Logs in synchronously through the app's request, expecting result 0, then saves the same
        // encoded token so the app counts as signed in.
        LoginRequest login = new LoginRequest(app, app.encodeToken(email, password));
        assertEquals(0, login.execute2());
        app.saveToken2(app.encodeToken(email, password));
        assertTrue(app.isSignedIn());
    }

    /** An open Facebook session for Alice's Facebook id, as the SDK lets a caller make one from a token. */
    private Session openFacebookSession() {
        // what an earlier Facebook sign-in on this device left: the Facebook user's id ("me")
        app.setFacebookSocialId("100001");
        // The token expires 86400000 ms (one day) from now, is issued now and carries the "email"
        // permission; openActiveSessionWithAccessToken makes it the active session without a login
        // screen.
        AccessToken token = AccessToken.createFromExistingAccessToken("token-100001", new Date(System.currentTimeMillis() + 86400000L),
                new Date(), AccessTokenSource.TEST_USER, Arrays.asList("email"));
        Session session = Session.openActiveSessionWithAccessToken(app, token, null);
        assertTrue(session.isOpened());
        return session;
    }

    /** Facebook's answer to a Graph request, as the connection the SDK reads it from. */
    private static HttpURLConnection graphAnswer(String json) throws Exception {
        // Overrides the abstract members and the response side: connect and disconnect do nothing,
        // the status is always 200, and each getInputStream call returns a fresh stream over the
        // JSON's UTF-8 bytes.
        return new HttpURLConnection(new URL("https://graph.facebook.com/me/friends")) {
            @Override public void connect() { }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
            @Override public int getResponseCode() { return 200; }
            @Override public InputStream getInputStream() { return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)); }
        };
    }

    /** Ends the SDK's request dialog the way Facebook's page does, by loading its redirect. */
    private void finishRequestDialog(String redirect) {
        // The SDK's request dialog is taken to be the latest dialog, and it must be showing.
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        WebView web = null;
        // If the dialog's tree holds several WebViews, the last one found is used.
        for (View v : all(dialog.getWindow().getDecorView(), new ArrayList<>()))
            if (v instanceof WebView)
                web = (WebView) v;
        // The redirect goes to the client as if the page had navigated, and pump then lets the
        // work that follows run.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        pump();
    }

    private static List<String> shownToasts() {
        List<String> texts = new ArrayList<>();
        // Reads the text of each shown toast's view, so the list holds all toasts shown, not only
        // the last.
        for (Toast t : shadowApp().getShownToasts())
            texts.add(visibleText(t.getView()));
        return texts;
    }

    /** Clicks the clickable view that holds a TextView reading the text. */
    private void clickText(Activity a, String text) {
        // Searches the whole decor view; the first shown TextView whose text equals the label
        // wins, so labels must be unique on screen.
        for (View v : all(a.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                View c = v;
                // Climbs the parents until one is clickable, stopping at the root, whose parent is
                // not a View; a label inside a clickable row therefore clicks the row.
                while (c != null && !c.isClickable())
                    c = c.getParent() instanceof View ? (View) c.getParent() : null;
                assertNotNull("nothing clickable holds " + text, c);
                c.performClick();
                pump();
                return;
            }
        }
        // The failure message includes the screen's visible text to show what was there instead.
        throw new AssertionError("no " + text + " in " + visibleText(a));
    }

    private static List<View> all(View root, List<View> out) {
        // A pre-order, depth-first walk: each parent lands in out before its children, and the
        // same list is filled and returned.
        out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                all(((ViewGroup) root).getChildAt(i), out);
        return out;
    }

    /** The friend row (R.id.selectable_item) whose name reads the text, shown on the pager's current page. */
    private static View row(Activity a, String name) {
        for (View v : all(a.getWindow().getDecorView(), new ArrayList<>())) {
            // Only shown rows count, so on a pager a row on another page is skipped even if its
            // view still exists.
            if (v.getId() == ViewIds.selectable_item && v.isShown()) {
                TextView t = (TextView) v.findViewById(ViewIds.friend_name);
                if (t != null && name.contentEquals(t.getText()))
                    return v;
            }
        }
        return null;
    }

    private static Button rowButton(Activity a, String name) {
        View row = row(a, name);
        assertNotNull("no row for " + name, row);
        // A missing row fails with its name rather than with a null pointer; the button is the
        // row's friend_button.
        return (Button) row.findViewById(ViewIds.friend_button);
    }

    private void clickRowWithText(View list, String text) {
        ListView lv = (ListView) list;
        // Only the list's child views are searched, so the row must be laid out;
        // getFirstVisiblePosition turns a child index into an adapter position.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (visibleText(lv.getChildAt(i)).contains(text)) {
                lv.performItemClick(lv.getChildAt(i), i + lv.getFirstVisiblePosition(), lv.getAdapter().getItemId(i));
                pump();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + visibleText(list));
    }
}
