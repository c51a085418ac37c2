/*
 * Robolectric tests of the fantasy screens against the harness's local test server. Each test
 * signs in one of the seeded users through the app's own login request and launches a screen. It
 * then polls for visible text, toasts or started intents, and reads the server's stored fantasy
 * records to check what a tap uploaded. The class's @Config installs AppHarness.PostingWebView, so
 * the URL and body that a screen posts into a WebView can be read back. Several tests stop the
 * server partway through to check the offline messages and that the screen stays usable.
 */
package com.zalsavan.gtv.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.R;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyCompListFrag;
import com.zalsavan.gtv.activity.fantasy.FantasyCompetitionsActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyImportSiteActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyInviteActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyLearnMoreActivity;
import com.zalsavan.gtv.activity.fantasy.FantasySiteSelectActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyTeamActivity;
import com.zalsavan.gtv.activity.fantasy.PlayerActivity;
import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamDetailActivity;
import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;
import com.zalsavan.gtv.activity.nobar.FromCustomUrlActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import unnamed.LoginRequest;

/** Jobs J31 to J39: the fantasy screens, and the service's fantasy sync that keeps them current. */
@Config(shadows = AppHarness.PostingWebView.class)
public class FantasyJobsTest extends AppHarness {

    private static PostingWebView web(View v) {
        return Shadow.extract(v);
    }

    /** Signs in through the app's own login request, as the sign-in screen does. */
    private void signIn(String email, String password) {
        // The login request's execute2 must return 0 for the test to go on. pump() follows so that
        // work queued by the sign-in has run before any screen is launched.
        assertEquals(0, new LoginRequest(app, app.encodeToken(email, password)).execute2());
        pump();
    }

    /** The text of every toast shown so far. */
    private static String toasts() {
        // Collects every toast shown since the test began, not just the latest one, so a contains
        // check can also match a toast from an earlier step of the same test.
        StringBuilder sb = new StringBuilder();
        for (Toast t : shadowApp().getShownToasts()) {
            // A toast with no view adds nothing to the text, so only toasts with a view can
            // satisfy a contains check. Texts are joined with no separator between them.
            sb.append(t.getView() == null ? "" : visibleText(t.getView()));
        }
        return sb.toString();
    }

    /** The row of a list whose text contains the given text, once it is laid out. */
    private View row(ListView list, String text) {
        // waitFor polls until the row is present, then find runs once more to return it. If no row
        // appears, waitFor fails rather than returning null.
        waitFor("a row with " + text, () -> find(list, text) != null);
        return find(list, text);
    }

    /**
     * Searches only the list's current children, meaning the rows laid out on screen. It returns
     * the first row whose text contains the given substring, so "Archer's" would match whichever
     * of Archer's Aces or Archer's Arms comes first. It returns null when no row matches.
     */
    private static View find(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Goes through performItemClick with the row's adapter position, so it reaches the list's
     * item-click listener. Tests on the home and settings screens instead click the row's
     * selectable_item view directly.
     */
    private void tapItem(ListView list, String text) {
        View v = row(list, text);
        list.performItemClick(v, list.getPositionForView(v), 0);
        pump();
    }

    /**
     * String.valueOf turns a null title into "null", so the waits on title(...).equals(...) keep
     * polling instead of throwing.
     */
    private static String title(AbstractActivity a) {
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    /**
     * The double cast through Map<?, ?> gets an unchecked view of the "accounts" entry. The tests
     * key it by site id: 1 after a Gridiron Fantasy import, 2 for League Hub.
     */
    private static Map<String, Object> accounts(Map<String, Object> fantasy) {
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) (Map<?, ?>) fantasy.get("accounts");
        return m;
    }

    // ---- J31 fantasy home

    @Test
    public void fantasyHomeShowsImportedTeamsByCompetition() {
        signIn("alice@example.com", "alice123");
        FantasyActivity home = launch(FantasyActivity.class);
        // the screen asks the service for a fantasy sync, whose broadcast fills the pager
        waitFor("alice's teams", () -> visibleText(home).contains("Archer's Aces"));
        String text = visibleText(home);
        assertTrue(text, text.contains("Fantasy Football") && text.contains("Fantasy Baseball") && text.contains("Gridiron Fantasy"));
        // Once teams are shown the intro panel is hidden. The next test checks the opposite case,
        // with no teams.
        assertEquals(View.GONE, home.findViewById(R.id.fant_intro).getVisibility());

        // The page list is read from fragment 0, so this relies on Archer's Aces being on the
        // first page of the pager.
        FantasyCompListFrag page = (FantasyCompListFrag) FantasyActivity.getPagerAdapter(home).getFragment(0);
        row(page.mListView, "Archer's Aces").findViewById(R.id.selectable_item).performClick();
        Intent team = nextStarted();
        assertEquals(FantasyTeamActivity.class.getName(), team.getComponent().getClassName());
        // 9001 is alice's seeded team id. The same id is used by the team, invite, alerts and
        // settings tests below.
        assertEquals(9001, team.getIntExtra("team_id", -1));

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(home).clickMenuItem(R.id.add_fant_option));
        assertEquals(FantasyCompetitionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Covers two states in one test: signed out, where the intro and its two buttons appear, and
     * signed in with a stopped server, where the sync fails.
     */
    @Test
    public void fantasyHomeWithoutTeamsShowsTheIntroAndReportsAFailedSync() {
        // signed out: the intro, no sync; Get Started picks a competition, Learn More opens its page
        FantasyActivity intro = launch(FantasyActivity.class);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.fant_intro).getVisibility());
        // Only the URL prefix is checked because a query string follows the "?".
        String introUrl = shadowOf((WebView) intro.findViewById(R.id.fantasy_intro_webview)).getLastLoadedUrl();
        assertTrue(introUrl, introUrl.startsWith(ServerChoice.webUrl + "app/2.3/fantasy/help/intro/?"));
        intro.findViewById(R.id.get_started).performClick();
        assertEquals(FantasyCompetitionsActivity.class.getName(), nextStarted().getComponent().getClassName());
        intro.findViewById(R.id.learn_more).performClick();
        FantasyLearnMoreActivity more = follow(FantasyLearnMoreActivity.class);
        String moreUrl = shadowOf((WebView) more.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(moreUrl, moreUrl.startsWith(ServerChoice.webUrl + "apps/android/fantasy/?"));

        // signed in with the server gone: the failed sync is reported once and not retried
        signIn("alice@example.com", "alice123");
        // The server is stopped after sign-in, so the login succeeds and only the fantasy sync
        // started by the screen fails.
        server.stop();
        FantasyActivity home = launch(FantasyActivity.class);
        waitFor("the failure", () -> toasts().contains("Cannot Contact Server"));
        settle(300);
        // Counts sync broadcasts after the failure has settled. Calling onResume again and finding
        // the same count shows that resuming does not start another sync.
        int syncs = syncBroadcasts();
        home.onResume();
        settle(300);
        assertEquals(syncs, syncBroadcasts());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fant_intro).getVisibility());
    }

    /**
     * Counts broadcasts with the action "fantasy_sync" among all broadcasts sent in this test,
     * giving 0 when there are none.
     */
    private static int syncBroadcasts() {
        int n = 0;
        for (Intent i : shadowApp().getBroadcastIntents()) {
            n += "fantasy_sync".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    // ---- J32 choose a competition

    @Test
    public void choosingACompetitionOpensItsSites() {
        signIn("carla@example.com", "carla123");
        FantasyCompetitionsActivity comps = launch(FantasyCompetitionsActivity.class);
        ListView list = (ListView) comps.findViewById(R.id.list);
        assertTrue(visibleText(row(list, "Fantasy Football")).contains("Free"));
        tapItem(list, "Fantasy Football");
        Intent sites = nextStarted();
        assertEquals(FantasySiteSelectActivity.class.getName(), sites.getComponent().getClassName());
        // 2001 is the Fantasy Football competition id, the same value the site-select and import
        // tests pass as "competition_id".
        assertEquals(2001, sites.getIntExtra("competition_id", -1));
    }

    @Test
    public void competitionsComingSoonOrNeedingSignIn() {
        FantasyCompetitionsActivity comps = launch(FantasyCompetitionsActivity.class);
        ListView list = (ListView) comps.findViewById(R.id.list);
        tapItem(list, "Fantasy Basketball");
        assertTrue(toasts(), toasts().contains("Coming soon"));
        // A coming-soon competition only shows a toast, so no activity is started.
        assertNull(nextStarted());

        // signed out: the account screen first, then the competition picked before it
        tapItem(list, "Fantasy Baseball");
        // Signed out, tapping Fantasy Baseball starts the account screen for a result, with
        // request code 3300. Feeding back result code 1 (Activity.RESULT_FIRST_USER) then starts
        // the competition picked before, whose id is 3001.
        ShadowActivity.IntentForResult account = shadowOf(comps).getNextStartedActivityForResult();
        assertEquals(SettingsAccountActivity.class.getName(), account.intent.getComponent().getClassName());
        assertEquals(3300, account.requestCode);
        shadowOf(comps).receiveResult(account.intent, 1, null);
        assertEquals(3001, nextStarted().getIntExtra("competition_id", -1));
    }

    // ---- J33 choose a site

    @Test
    public void choosingASiteImportsOrChecksItsTeams() {
        signIn("alice@example.com", "alice123");
        FantasySiteSelectActivity select = launch(FantasySiteSelectActivity.class,
                new Intent().putExtra("competition_id", 2001));
        ListView list = (ListView) select.findViewById(R.id.list);
        // Gridiron Fantasy is marked Connected because alice has an account on it, while League
        // Hub is not.
        assertTrue(visibleText(row(list, "Gridiron Fantasy")).contains("Connected"));
        assertFalse(visibleText(row(list, "League Hub")).contains("Connected"));

        // a connected site is checked for new teams
        tapItem(list, "Gridiron Fantasy");
        waitFor("the update", () -> toasts().contains("Gridiron Fantasy is up to date (no changes)"));
        // one without an account opens the import screen
        tapItem(list, "League Hub");
        Intent imp = nextStarted();
        assertEquals(FantasyImportSiteActivity.class.getName(), imp.getComponent().getClassName());
        assertEquals(2001, imp.getIntExtra("competition_id", -1));
        // League Hub's site id is 2, both here and in the reconnect and invite-expiry checks.
        assertEquals(2, imp.getIntExtra("site_id", -1));
    }

    @Test
    public void anExpiredSiteAsksForItsSignInAgain() {
        signIn("ben@example.com", "ben123");
        // on the fantasy home, the expired site's teams come under a Reconnect row
        FantasyActivity home = launch(FantasyActivity.class);
        waitFor("ben's team", () -> visibleText(home).contains("Baker's Dozen"));
        FantasyCompListFrag page = (FantasyCompListFrag) FantasyActivity.getPagerAdapter(home).getFragment(0);
        // Ben's League Hub login has expired, so on the home page his team comes under a Reconnect
        // row, and tapping it opens the import screen for site 2.
        row(page.mListView, "Reconnect").findViewById(R.id.selectable_item).performClick();
        Intent reconnect = nextStarted();
        assertEquals(FantasyImportSiteActivity.class.getName(), reconnect.getComponent().getClassName());
        assertEquals(2, reconnect.getIntExtra("site_id", -1));

        FantasySiteSelectActivity select = launch(FantasySiteSelectActivity.class,
                new Intent().putExtra("competition_id", 2001));
        ListView list = (ListView) select.findViewById(R.id.list);
        tapItem(list, "League Hub");
        // Tapping an expired site shows "Login Expired" and also starts the import screen, which
        // follow picks up.
        assertTrue(toasts(), toasts().contains("Login Expired"));
        FantasyImportSiteActivity imp = follow(FantasyImportSiteActivity.class);
        ((EditText) imp.findViewById(R.id.username)).setText("benb");
        ((EditText) imp.findViewById(R.id.password)).setText("ben-fantasy");
        imp.findViewById(R.id.sign_in).performClick();
        waitFor("the sign-in", imp::isFinishing);
        // server.getFantasy takes the user: 1 for alice, 2 for ben, 3 for carla, as used across
        // these tests. Status 1 on ben's site-2 account is what the reconnect leaves behind.
        assertEquals(1L, ((Number) ((Map<?, ?>) accounts(server.getFantasy(2)).get(2)).get("status")).longValue());
    }

    // ---- J34 import teams

    @Test
    public void importingTeamsWithSiteCredentials() {
        signIn("carla@example.com", "carla123");
        FantasySiteSelectActivity select = launch(FantasySiteSelectActivity.class,
                new Intent().putExtra("competition_id", 2001));
        tapItem((ListView) select.findViewById(R.id.list), "Gridiron Fantasy");
        FantasyImportSiteActivity imp = follow(FantasyImportSiteActivity.class);
        waitFor("the title", () -> title(imp).equals("Import teams from Gridiron Fantasy"));
        View signIn = imp.findViewById(R.id.sign_in);
        ((EditText) imp.findViewById(R.id.username)).setText(" guest ");
        assertFalse(signIn.isEnabled());
        ((EditText) imp.findViewById(R.id.password)).setText("guest-fantasy");
        assertTrue(signIn.isEnabled());
        signIn.performClick();
        waitFor("the import", imp::isFinishing);
        assertEquals("guest", ((Map<?, ?>) accounts(server.getFantasy(3)).get(1)).get("username"));

        // After a successful import the fantasy home is started, and its sync shows the new team.
        FantasyActivity home = follow(FantasyActivity.class);
        waitFor("the imported team", () -> visibleText(home).contains("Guest Gridders"));
    }

    @Test
    public void aWrongSitePasswordIsRefused() {
        signIn("carla@example.com", "carla123");
        FantasyImportSiteActivity imp = launch(FantasyImportSiteActivity.class,
                new Intent().putExtra("competition_id", 2001).putExtra("site_id", 1));
        ((EditText) imp.findViewById(R.id.username)).setText("guest");
        ((EditText) imp.findViewById(R.id.password)).setText("wrong");
        imp.findViewById(R.id.sign_in).performClick();
        waitFor("the refusal", () -> toasts().contains("Sign-in Invalid"));
        // A refused password leaves the import screen open with the button enabled, and stores no
        // account for carla.
        assertFalse(imp.isFinishing());
        assertTrue(imp.findViewById(R.id.sign_in).isEnabled());
        assertTrue(accounts(server.getFantasy(3)).isEmpty());

        // a site that does not run the competition: the league server's answer
        FantasyImportSiteActivity other = launch(FantasyImportSiteActivity.class,
                new Intent().putExtra("competition_id", 3001).putExtra("site_id", 2));
        ((EditText) other.findViewById(R.id.username)).setText("benb");
        ((EditText) other.findViewById(R.id.password)).setText("ben-fantasy");
        other.findViewById(R.id.sign_in).performClick();
        // Site 2 with competition 3001 gets an error answer from the server, which is shown as
        // "Problem with League Server".
        waitFor("the league server's answer", () -> toasts().contains("Problem with League Server"));
        // no answer at all, so no server message to show
        server.stop();
        other.findViewById(R.id.sign_in).performClick();
        waitFor("the failure", () -> toasts().contains("Cannot Contact Server"));
        assertTrue(other.findViewById(R.id.sign_in).isEnabled());
    }

    // ---- J35 a fantasy team

    @Test
    public void aFantasyTeamShowsItsLeagueAndPages() {
        signIn("alice@example.com", "alice123");
        FantasyTeamActivity team = launch(FantasyTeamActivity.class, new Intent().putExtra("team_id", 9001));
        // the service does not know the team yet: its sync broadcast brings the title
        waitFor("the title", () -> title(team).equals("Archer's Aces - Fantasy Football"));
        waitFor("the league", () -> service().getFavoriteEvent(9001) != null);
        String tabs = visibleText(team);
        assertTrue(tabs, tabs.contains("LEAGUE") && tabs.contains("PLAYERS") && tabs.contains("SMACK TALK"));

        View page = FantasyTeamActivity.getPagerAdapter(team).getCurrentFragment().getView();
        PostingWebView web = web(page.findViewById(R.id.webview));
        // The shadow records postedUrl when the page is posted, so the wait ends once the current
        // fragment has posted its page.
        waitFor("the page", () -> web.postedUrl != null);
        assertTrue(web.postedUrl, web.postedUrl.startsWith(ServerChoice.baseUrl + "app/2.3/fantasy/team/9001/?"));
        // The posted body has to carry the app's cookie. The player test checks its body exactly.
        assertTrue(new String(web.postedData), new String(web.postedData).contains(app.getCookie()));

        assertTrue(shadowOf(team).clickMenuItem(R.id.invite_rivals_option));
        Intent invite = nextStarted();
        assertEquals(FantasyInviteActivity.class.getName(), invite.getComponent().getClassName());
        // The invite screen's extras are keyed "teamId" and "compId", unlike the "team_id" key
        // used by the team screen.
        assertEquals(9001, invite.getIntExtra("teamId", -1));
        assertEquals(2001, invite.getIntExtra("compId", -1));
        assertTrue(shadowOf(team).clickMenuItem(R.id.bell_option));
        Intent alerts = nextStarted();
        assertEquals(SettingsFantasyTeamDetailActivity.class.getName(), alerts.getComponent().getClassName());
        assertEquals("Archer's Aces", alerts.getStringExtra("team_name"));
    }

    @Test
    public void aFantasyTeamOfflineSaysSo() {
        signIn("alice@example.com", "alice123");
        server.stop();
        launch(FantasyTeamActivity.class, new Intent().putExtra("team_id", 9001));
        // This screen's offline wording, "Failed to Contact Server", differs from the "Cannot
        // Contact Server" toast shown by the home and import screens.
        waitFor("the failure", () -> toasts().contains("Failed to Contact Server"));
    }

    // ---- J36 invite rivals

    @Test
    public void invitingRivalsPostsToTheLeague() {
        signIn("alice@example.com", "alice123");
        FantasyInviteActivity invite = launch(FantasyInviteActivity.class,
                new Intent().putExtra("teamId", 9001).putExtra("compId", 2001));
        ((EditText) invite.findViewById(R.id.message)).setText("  Join our league!  ");
        invite.findViewById(R.id.share_now).performClick();
        waitFor("the invitation", invite::isFinishing);
        assertTrue(toasts(), toasts().contains("Invitation Was Sent"));
        List<Map<String, Object>> posts = server.getRecords("discussions");
        assertEquals(1, posts.size());
        assertEquals("Join our league!", posts.get(0).get("message"));
        assertEquals("invite", posts.get(0).get("type"));
        // team_id is read through Number.longValue, so the check holds whatever numeric type the
        // record stores.
        assertEquals(9001L, ((Number) posts.get(0).get("team_id")).longValue());
    }

    @Test
    public void invitingFailsOfflineAndAsksToReconnectAnExpiredSite() {
        // ben's League Hub sign-in has expired: the invite asks for it again, for the team's site
        signIn("ben@example.com", "ben123");
        // 9003 is ben's team on the expired League Hub site, so its invite fails with Login
        // Expired.
        FantasyTeamActivity team = launch(FantasyTeamActivity.class, new Intent().putExtra("team_id", 9003));
        waitFor("the team", () -> title(team).startsWith("Baker's Dozen"));
        assertTrue(shadowOf(team).clickMenuItem(R.id.invite_rivals_option));
        FantasyInviteActivity invite = follow(FantasyInviteActivity.class);
        invite.findViewById(R.id.share_now).performClick();
        waitFor("the expiry", () -> toasts().contains("Login Expired"));
        Intent imp = nextStarted();
        assertEquals(FantasyImportSiteActivity.class.getName(), imp.getComponent().getClassName());
        assertEquals(2001, imp.getIntExtra("competition_id", -1));
        assertEquals(2, imp.getIntExtra("site_id", -1));
        // An invite refused for an expired login posts nothing to discussions.
        assertTrue(server.getRecords("discussions").isEmpty());

        server.stop();
        invite.findViewById(R.id.share_now).performClick();
        // Offline, the invite shows "Failed to Invite" and the screen stays open so it can be sent
        // again.
        waitFor("the failure", () -> toasts().contains("Failed to Invite"));
        assertFalse(invite.isFinishing());
    }

    // ---- J37 fantasy teams settings

    @Test
    public void fantasySettingsUpdateAndDisconnectASite() {
        signIn("alice@example.com", "alice123");
        SettingsFantasyTeamsActivity settings = launch(SettingsFantasyTeamsActivity.class);
        ListView list = (ListView) settings.findViewById(R.id.list);
        // row() fails the test if a row never appears, so these two calls act as checks that both
        // of alice's teams are listed.
        row(list, "Archer's Aces");
        row(list, "Archer's Arms");
        assertEquals("Import More Teams", String.valueOf(((android.widget.Button) settings.findViewById(R.id.import_teams)).getText()));

        row(list, "Update team list from Gridiron Fantasy").findViewById(R.id.selectable_item).performClick();
        waitFor("the update", () -> toasts().contains("Gridiron Fantasy is up to date (no changes)"));

        row(list, "Archer's Aces").findViewById(R.id.selectable_item).performClick();
        Intent detail = nextStarted();
        assertEquals(SettingsFantasyTeamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(9001, detail.getIntExtra("team_id", -1));

        // Logout asks for confirmation first. The positive button disconnects Gridiron Fantasy,
        // which empties the list and removes alice's account on the server.
        row(list, "Logout").findViewById(R.id.selectable_item).performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertTrue(visibleText(confirm.getWindow().getDecorView()).contains("Logout from Gridiron Fantasy?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("no site left", () -> visibleText(settings).contains("No fantasy teams imported yet."));
        // "Archer's" matches both teams, so this checks that neither is left.
        assertFalse(visibleText(settings).contains("Archer's"));
        assertTrue(accounts(server.getFantasy(1)).isEmpty());
    }

    // ---- J38 a team's alerts

    @Test
    public void aTeamsAlertsAreUploaded() {
        signIn("alice@example.com", "alice123");
        SettingsFantasyTeamsActivity settings = launch(SettingsFantasyTeamsActivity.class);
        row((ListView) settings.findViewById(R.id.list), "Archer's Aces").findViewById(R.id.selectable_item).performClick();
        SettingsFantasyTeamDetailActivity detail = follow(SettingsFantasyTeamDetailActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.list);
        // football's own names from sportinfo's fantasy settings, each switch as the server has it
        View redZone = row(list, "Red zone");
        String text = visibleText(detail);
        assertTrue(text, text.contains("Archer's Aces") && text.contains("Your players") && text.contains("Injuries"));
        CheckBox box = (CheckBox) redZone.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());

        box.performClick();
        // The key is the string "9001" because team_prefs holds the team id as a map key.
        waitFor("the upload", () -> ((Map<?, ?>) server.getFantasy(1).get("team_prefs")).containsKey("9001"));
        Map<?, ?> prefs = (Map<?, ?>) ((Map<?, ?>) server.getFantasy(1).get("team_prefs")).get("9001");
        // Unchecking Red zone uploads asp as false while acm stays true, and the app's local team
        // pref changes to match.
        assertEquals(Boolean.FALSE, prefs.get("asp"));
        assertEquals(Boolean.TRUE, prefs.get("acm"));
        assertFalse(app.getFantasyTeamPref(9001).isAsp());
    }

    @Test
    public void alertsOfAnUnknownTeamCannotBeSet() {
        signIn("alice@example.com", "alice123");
        SettingsFantasyTeamDetailActivity detail = launch(SettingsFantasyTeamDetailActivity.class,
                new Intent().putExtra("team_id", 4242).putExtra("team_name", "Nobody's"));
        // Team 4242 is not one of alice's, so the detail screen shows "Cannot Access Team" and
        // finishes.
        waitFor("the refusal", detail::isFinishing);
        assertTrue(toasts(), toasts().contains("Cannot Access Team"));
    }

    // ---- J39 player and learn-more pages

    @Test
    public void aPlayerLinkOpensThePlayersPage() {
        signIn("alice@example.com", "alice123");
        // The custom URL's season query is carried into the player page URL, ahead of the other
        // parameters.
        launch(FromCustomUrlActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zalsavan://player/77?season=2024")));
        waitFor("the player page", () -> shadowApp().peekNextStartedActivity() != null);
        PlayerActivity player = follow(PlayerActivity.class);
        PostingWebView web = web(player.findViewById(R.id.webview));
        assertNotNull(web.postedUrl);
        assertTrue(web.postedUrl, web.postedUrl.startsWith(ServerChoice.baseUrl + "app/2.3/player/77/?season=2024&"));
        // The posted body is exactly the user_cookie form field and nothing else.
        assertEquals("user_cookie=" + app.getCookie(), new String(web.postedData));
    }
}
