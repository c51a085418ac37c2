/*
 * Drives the favourites settings screens under Robolectric and checks what each action leaves in
 * two places: the app's local favourites and the prefs the server keeps for the account. Most
 * tests sign in, act on a screen, then read the server copy through serverPrefs, which first waits
 * for any pending upload. Many end with signInAgain, which drops the local favourites and cookie
 * before signing in, so the checks after it show what the server hands back. The helpers row and
 * tap lay a list out tall enough that the wanted row is a child view, and open runs the
 * sportInfoLoaded check before each launch.
 */
package com.zalsavan.gtv.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.App;

import com.zalsavan.gtv.settings.SettingsFavSportsActivity;
import com.zalsavan.gtv.settings.SettingsLeagueDetailActivity;
import com.zalsavan.gtv.settings.SettingsLocalTeamsActivity;
import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;
import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;
import com.zalsavan.gtv.settings.SettingsTeamSelectActivity;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.AlertPreference;
import unnamed.AlertPreferences;
import unnamed.ViewIds;

/** J56 my favourites, J57 pick sports and leagues, J58 pick teams, J59 team alerts, J60 league alert level, J61 local teams. */
public class FavoritesJobsTest extends FavoritesHarness {

    /** The list row that shows the text. */
    private static View row(ListView list, String text) {
        // Without a layout pass the list may have no child views at all; the 4000-pixel height
        // gives every row in these tests a child.
        layOut(list);
        // Only child views are searched, so a row that is not laid out is never found and the
        // lookup fails.
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        // The failure message lists the text of every shown row, so a renamed or missing entry is
        // easy to spot.
        throw new AssertionError("no row " + text + " in:\n" + visibleText(list));
    }

    /**
     * Every screen these tests open goes through here, so the sportInfoLoaded check runs before
     * each launch.
     */
    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        sportInfoLoaded();
        return launch(cls, intent);
    }

    /**
     * One league, one league group and one team are saved locally before the screen opens. The
     * test then checks where each row leads, deletes the group, and checks that the server keeps
     * only what is left.
     */
    @Test
    public void myFavouritesOpenDeleteAndAdd() throws Exception {
        signIn("carla@example.com", "carla123");
        // The league is saved with id 10 and the league group with id 110. The later checks look
        // for these ids both locally and on the server.
        app.saveFavLeague(new AlertPreference(10, true, 65));
        app.saveFavLeagueGroup(new AlertPreference(110, true, 65));
        // The team is saved with null settings. Its row only shows once the service has loaded the
        // team from the server.
        app.saveFavTeam(AlertPreferences.fromSettings2(101, null));
        SettingsFavSportsActivity fav = open(SettingsFavSportsActivity.class, null);
        ListView list = (ListView) fav.findViewById(ViewIds.fav_sports_list);
        // the team comes from the server once the service has loaded the favourite teams
        waitFor("the favourite team", () -> visibleText(layOut(list)).contains("New York Knights"));

        // The click goes to the row's selectable_item view, not the row itself, because that view
        // is where the screen listens.
        row(list, "New York Knights").findViewById(ViewIds.selectable_item).performClick();
        // nextStarted returns the intent the click started, so the target class and its extras can
        // be checked without the activity running.
        Intent team = nextStarted();
        assertEquals(SettingsTeamDetailActivity.class.getName(), team.getComponent().getClassName());
        assertEquals(101, team.getIntExtra("team_id", -1));
        // getBooleanExtra defaults to true here, so the assertFalse below passes only if
        // is_league_group is present and set to false.
        row(list, "Pro Basketball").findViewById(ViewIds.selectable_item).performClick();
        Intent league = nextStarted();
        assertEquals(SettingsLeagueDetailActivity.class.getName(), league.getComponent().getClassName());
        assertEquals(10, league.getIntExtra("league_id", -1));
        assertFalse(league.getBooleanExtra("is_league_group", true));

        // Delete from the long-press menu, then confirm
        row(list, "Eastern").findViewById(ViewIds.selectable_item).performLongClick();
        // In the long-press menu, item index 1 is Delete. The positive button of the confirm
        // dialog that follows does the removal.
        AlertDialog menu = (AlertDialog) latestDialog();
        menu.getListView().performItemClick(null, 1, 1);
        pump();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        // The group is gone both from the local ids and from the shown list.
        assertTrue(app.getFavLeagueGroupIds().isEmpty());
        assertFalse(visibleText(layOut(list)).contains("Eastern"));
        // On the server only league_groups is emptied; league 10 and team 101 stay, so the delete
        // touched only the group.
        JSONObject prefs = serverPrefs();
        assertEquals(0, prefs.getJSONObject("league_groups").length());
        assertTrue(prefs.getJSONObject("leagues").has("10"));
        assertTrue(prefs.getJSONObject("teams").has("101"));

        // The add button leads to the sport picker.
        fav.findViewById(ViewIds.add_fav).performClick();
        assertEquals(SettingsSportsSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After the fresh sign-in the local lists are rebuilt from the server: league 10, no
        // group, team 101.
        signInAgain("carla@example.com", "carla123");
        assertEquals("[10]", app.getFavLeagueIds().toString());
        assertTrue(app.getFavLeagueGroupIds().isEmpty());
        assertEquals("[101]", app.getFavTeamIds().toString());
    }

    /**
     * The sport picker's rows, and the team screen for College Basketball. A conference and its
     * whole league replace each other as favourites, locally, on the server, and after a fresh
     * sign-in.
     */
    @Test
    public void pickSportsAndLeagues() throws Exception {
        signIn("carla@example.com", "carla123");
        SettingsSportsSelectActivity pick = open(SettingsSportsSelectActivity.class, null);
        ExpandableListView sports = (ExpandableListView) pick.findViewById(ViewIds.sports_list);
        // Group rows in the order the picker shows them. Local Teams comes first, so College
        // Basketball sits at flat position 2 and Soccer at 6.
        assertEquals("Local Teams\nPro Basketball\nCollege Basketball\nPro Football\nPro Baseball\nPro Hockey\nSoccer\n",
                visibleText(layOut(sports)));
        // a league opens its teams; soccer opens to its leagues; local teams have their own screen
        sports.performItemClick(row(sports, "College Basketball"), 2, 2);
        // This intent, carrying league 11, is reused below to open the team screen.
        Intent college = nextStarted();
        assertEquals(SettingsTeamSelectActivity.class.getName(), college.getComponent().getClassName());
        assertEquals(11, college.getIntExtra("league", -1));
        // Soccer expands in place and starts nothing. Its child Pro Soccer then takes flat
        // position 7 and starts the team picker for league 50.
        sports.performItemClick(row(sports, "Soccer"), 6, 6);
        assertTrue(visibleText(layOut(sports)).contains("Pro Soccer"));
        sports.performItemClick(row(sports, "Pro Soccer"), 7, 0);
        assertEquals(50, nextStarted().getIntExtra("league", -1));
        // Local Teams, at position 0, has its own screen.
        sports.performItemClick(row(sports, "Local Teams"), 0, 0);
        assertEquals(SettingsLocalTeamsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Opening the team picker with the intent the College Basketball row started keeps the
        // test on the same screen a user would reach.
        SettingsTeamSelectActivity teams = open(SettingsTeamSelectActivity.class, college);
        ListView list = (ListView) teams.findViewById(ViewIds.league_list);
        // The team rows arrive from the server, so the test waits for a known team name.
        waitFor("the teams", () -> visibleText(layOut(list)).contains("Hudson College"));
        // a conference, then the whole league, which replaces the conference
        tap(list, "Eastern Conference");
        // A conference tap stores a league group, here 110, and marks its row with the check icon.
        assertEquals("[110]", app.getFavLeagueGroupIds().toString());
        assertEquals(View.VISIBLE, row(list, "Eastern Conference").findViewById(ViewIds.check_icon).getVisibility());
        assertTrue(serverPrefs().getJSONObject("league_groups").has("110"));
        // Tapping the whole league stores league 11 and clears group 110, both locally and on the
        // server.
        tap(list, "All major conferences");
        assertEquals("[11]", app.getFavLeagueIds().toString());
        assertTrue(app.getFavLeagueGroupIds().isEmpty());
        JSONObject prefs = serverPrefs();
        assertTrue(prefs.getJSONObject("leagues").has("11"));
        assertEquals(0, prefs.getJSONObject("league_groups").length());
        // and a conference again replaces the whole league
        tap(list, "Western Conference");
        // A second conference, 111, clears league 11 again.
        assertTrue(app.getFavLeagueIds().isEmpty());
        assertEquals("[111]", app.getFavLeagueGroupIds().toString());

        // The server hands back exactly the last choice: group 111 and no league.
        signInAgain("carla@example.com", "carla123");
        assertTrue(app.getFavLeagueIds().isEmpty());
        assertEquals("[111]", app.getFavLeagueGroupIds().toString());
    }

    /** Taps the team-list row that shows the text. */
    private void tap(ListView list, String text) {
        // Each tap is followed by a pump so the click's handlers and any upload it queues get to
        // run before the next check.
        row(list, text).findViewById(ViewIds.selectable_item).performClick();
        pump();
    }

    /**
     * A tap toggles a team on and off. A later tap is refused once the device holds 100 favourite
     * teams.
     */
    @Test
    public void pickTeamsUpToTheLimit() throws Exception {
        signIn("carla@example.com", "carla123");
        // League 10's team list is opened directly, with the league passed as an extra.
        SettingsTeamSelectActivity teams = open(SettingsTeamSelectActivity.class,
                new Intent(app, SettingsTeamSelectActivity.class).putExtra("league", 10));
        ListView list = (ListView) teams.findViewById(ViewIds.league_list);
        waitFor("the teams", () -> visibleText(layOut(list)).contains("New York Knights"));
        // The first tap adds team 101 and league 10. The second tap on the same row removes the
        // team locally and on the server.
        tap(list, "New York Knights");
        assertEquals("[101]", app.getFavTeamIds().toString());
        // the team's league gets its alert settings too
        assertEquals("[10]", app.getFavLeagueIds().toString());
        assertEquals(View.VISIBLE, row(list, "New York Knights").findViewById(ViewIds.check_icon).getVisibility());
        JSONObject team = serverPrefs().getJSONObject("teams").getJSONObject("101");
        // The server entry for the team carries eqa true and eqt 60.
        assertTrue(team.getBoolean("eqa"));
        assertEquals(60, team.getInt("eqt"));
        tap(list, "New York Knights");
        assertTrue(app.getFavTeamIds().isEmpty());
        assertFalse(serverPrefs().getJSONObject("teams").has("101"));
        // Boston Harbors is left as the only favourite. Its id, 104, is what the fresh sign-in
        // brings back.
        tap(list, "Boston Harbors");

        signInAgain("carla@example.com", "carla123");
        assertEquals("[104]", app.getFavTeamIds().toString());

        // the code's limit: 100 favourite teams
        for (int id = 1000; app.getFavTeamIds().size() < 100; id++)
            app.saveFavTeam(AlertPreferences.fromSettings2(id, null));
        // The loop starts from one team, 104, and adds ids 1000 through 1098 until there are 100.
        // This tap must then show the toast and leave 103 out.
        tap(list, "Chicago Gales");
        assertTrue(toastText(), toastText().contains("Too many favorite teams"));
        assertFalse(app.getFavTeamIds().contains(103));
    }

    /**
     * Opens a team's detail screen and waits until it shows the team's name or a dialog.
     */
    private SettingsTeamDetailActivity openTeam(int teamId) {
        SettingsTeamDetailActivity detail = open(SettingsTeamDetailActivity.class,
                new Intent(app, SettingsTeamDetailActivity.class).putExtra("team_id", teamId));
        // the team is loaded from the server first
        waitFor("the team", () -> ((TextView) detail.findViewById(ViewIds.subtitle)).length() > 0 || detail.getDialog() != null);
        // The wait stops either when the subtitle is filled or when a dialog opens. The
        // unavailable-league test depends on the dialog case.
        return detail;
    }

    /**
     * Toggling a team's alerts. Turning excitement off while the team's league still alerts offers
     * to turn the league off too.
     */
    @Test
    public void teamAlertTogglesAndItsLeagueStillAlerting() throws Exception {
        signIn("carla@example.com", "carla123");
        // The service's settings for league 10 are read next, so the check runs before the screen
        // is opened.
        sportInfoLoaded();
        app.saveFavLeague(AlertPreference.fromSettings(10, service().getAlertSettings(10)));
        app.saveFavTeam(AlertPreferences.fromSettings2(101, service().getAlertSettings(10)));
        SettingsTeamDetailActivity detail = openTeam(101);
        assertEquals("New York Knights", ((TextView) detail.findViewById(ViewIds.subtitle)).getText().toString());
        // With the league's settings copied in, game reminders start on.
        assertTrue(detail.gameReminderToggle.isChecked());

        // tapping a row's text toggles its switch
        detail.findViewById(ViewIds.game_reminder_title).performClick();
        // Tapping a row's title or subtitle flips that row's switch. Here it is game reminders and
        // scoring plays, while the third flag, gsu, stays on.
        detail.findViewById(ViewIds.scoring_plays_subtitle).performClick();
        pump();
        assertFalse(detail.gameReminderToggle.isChecked());
        JSONObject team = serverPrefs().getJSONObject("teams").getJSONObject("101");
        assertFalse(team.getBoolean("grm"));
        assertFalse(team.getBoolean("gsp"));
        assertTrue(team.getBoolean("gsu"));

        // excitement off while the team's league still alerts: "Disable Them Too" turns the league off
        detail.excitementToggle.performClick();
        // The pump lets the dialog appear before its text is read.
        pump();
        assertTrue(dialogText(), dialogText().contains("League still enabled") && dialogText().contains("The PBL still has alerts enabled."));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Choosing "Disable Them Too" hides the fan level section and sets eqa false for both the
        // team and league 10 on the server.
        pump();
        assertEquals(View.GONE, detail.fanLevelContainer.getVisibility());
        JSONObject prefs = serverPrefs();
        assertFalse(prefs.getJSONObject("teams").getJSONObject("101").getBoolean("eqa"));
        assertFalse(prefs.getJSONObject("leagues").getJSONObject("10").getBoolean("eqa"));

        // Every change made above comes back from the server after a fresh sign-in.
        signInAgain("carla@example.com", "carla123");
        AlertPreferences back = app.getTeamAlertPreferences(101);
        assertFalse(back.getGameReminders());
        assertFalse(back.getExcitementEnabled());
        assertFalse(app.getLeagueAlertSettings(10).isExcitementEnabled());
    }

    /**
     * There is no sign-in here. Team 601's league cannot be edited, so the screen shows a dialog
     * and closes when it is dismissed.
     */
    @Test
    public void teamWhoseLeagueIsNotAvailable() {
        app.saveFavTeam(AlertPreferences.fromSettings2(601, null));
        SettingsTeamDetailActivity detail = openTeam(601);
        assertTrue(dialogText(), dialogText().contains("League Not Available")
                && dialogText().contains("Cannot edit preferences for Mariners because its league is not available"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        // The dialog's positive button finishes the screen.
        assertTrue(detail.isFinishing());
    }

    /**
     * Puts the three extras the league detail screen reads: id, whether it is a league group, and
     * a display name.
     */
    private SettingsLeagueDetailActivity openLeague(int id, boolean group, String name) {
        return open(SettingsLeagueDetailActivity.class, new Intent(app, SettingsLeagueDetailActivity.class)
                .putExtra("league_id", id).putExtra("is_league_group", group).putExtra("full_name", name));
    }

    /**
     * Each league or league group keeps its own alert level, and the level survives a fresh
     * sign-in.
     */
    @Test
    public void leagueAlertLevel() throws Exception {
        signIn("carla@example.com", "carla123");
        // Opening the league screen alone is enough to store settings for league 10, starting at
        // the enthusiast level.
        SettingsLeagueDetailActivity league = openLeague(10, false, "Pro Basketball");
        // opening a league keeps alert settings for it: enthusiast at first
        assertEquals(App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST.getValue(), app.getLeagueAlertSettings(10).getAlertLevelValue().intValue());
        assertTrue(league.enthuuziastRadio.isChecked());
        assertEquals("Basketball Game Excitement", ((TextView) league.findViewById(ViewIds.game_excitement_title)).getText().toString());

        // Choosing fanatic unchecks enthusiast and sends the fanatic value as the league's eqt.
        league.fanaticRadio.performClick();
        pump();
        assertFalse(league.enthuuziastRadio.isChecked());
        assertEquals(App.ALERT_LEVEL.ALERT_LEVEL_FANATIC.getValue(), serverPrefs().getJSONObject("leagues").getJSONObject("10").getInt("eqt"));
        // a conference keeps its own level
        SettingsLeagueDetailActivity group = openLeague(110, true, "College Basketball Eastern Conference");
        // Group 110's casual level goes under league_groups, separate from league 10.
        group.casualRadio.performClick();
        pump();
        assertEquals(App.ALERT_LEVEL.ALERT_LEVEL_CASUAL.getValue(), serverPrefs().getJSONObject("league_groups").getJSONObject("110").getInt("eqt"));

        // Each screen, opened again, shows the level the server gave back.
        signInAgain("carla@example.com", "carla123");
        assertTrue(openLeague(10, false, "Pro Basketball").fanaticRadio.isChecked());
        assertTrue(openLeague(110, true, "College Basketball Eastern Conference").casualRadio.isChecked());
    }

    /**
     * Turning on a league's alerts while global alerts are off shows "Alerts are OFF". Accepting
     * it turns global alerts on as well.
     */
    @Test
    public void leagueAlertsWhileAlertsAreOff() throws Exception {
        signIn("carla@example.com", "carla123");
        // Global alerts are off and league 20 is saved with alerts off, so the fan level section
        // starts hidden.
        app.setGlobalAlerts(false);
        app.saveFavLeague(new AlertPreference(20, false, 65));
        SettingsLeagueDetailActivity league = openLeague(20, false, "Pro Football");
        assertEquals(View.GONE, league.fanLevelContainer.getVisibility());
        ((CheckBox) league.findViewById(ViewIds.gec_toggle)).performClick();
        pump();
        // The section shows straight after the toggle, while the dialog is still open.
        assertEquals(View.VISIBLE, league.fanLevelContainer.getVisibility());
        assertTrue(dialogText(), dialogText().contains("Alerts are OFF"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        // Accepting the dialog turns global alerts on locally and sets push_alerts on the server,
        // together with the league's eqa.
        assertTrue(app.isGlobalAlerts());
        JSONObject prefs = serverPrefs();
        assertTrue(prefs.getBoolean("push_alerts"));
        assertTrue(prefs.getJSONObject("leagues").getJSONObject("20").getBoolean("eqa"));
    }

    /**
     * Waits until the list has at least one laid-out row, since the teams load after the screen
     * opens.
     */
    private ListView localTeams(SettingsLocalTeamsActivity local) {
        ListView list = (ListView) local.findViewById(ViewIds.team_list);
        waitFor("the local teams", () -> layOut(list).getChildCount() > 0);
        return list;
    }

    /**
     * Local teams come from the zip code until onboarding is complete, and from the device's
     * location after that.
     */
    @Test
    public void localTeamsByZipThenByLocation() throws Exception {
        signIn("carla@example.com", "carla123");
        // The permission is granted up front so the screen does not ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // before onboarding is complete the zip code picks the teams
        app.setZipcode("10001");
        SettingsLocalTeamsActivity local = open(SettingsLocalTeamsActivity.class, null);
        ListView list = localTeams(local);
        // layOut has put every row in place with the first visible position at 0, so the child
        // index equals the list position that tapRow expects.
        int knights = list.indexOfChild(row(list, "New York Knights"));
        tapRow(list, knights);
        assertEquals("[101]", app.getFavTeamIds().toString());
        assertTrue(serverPrefs().getJSONObject("teams").has("101"));

        // afterwards the device's location does
        app.setOnboardingComplete(true);
        // This location is far nearer the New York zip in GeocoderShadow than any other, yet the
        // list must hold no New York team, so the location alone decides it.
        Location chicago = new Location(LocationManager.NETWORK_PROVIDER);
        chicago.setLatitude(41.88);
        chicago.setLongitude(-87.63);
        // The shadow location manager returns this fix as the network provider's last known
        // location.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, chicago);
        ListView near = localTeams(open(SettingsLocalTeamsActivity.class, null));
        assertFalse(visibleText(near).contains("New York"));
        tapRow(near, near.indexOfChild(row(near, "Chicago Gales")));
        // Chicago Gales, id 103, is added after 101.
        assertEquals("[101, 103]", app.getFavTeamIds().toString());

        // Both teams come back from the server.
        signInAgain("carla@example.com", "carla123");
        assertEquals("[101, 103]", app.getFavTeamIds().toString());
    }

    /**
     * With no permission granted the screen asks for coarse location. The denial is delivered by
     * calling the result callback directly.
     */
    @Test
    public void localTeamsWithLocationDeclined() {
        SettingsLocalTeamsActivity local = open(SettingsLocalTeamsActivity.class, null);
        // the permission prompt is answered "deny"
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(local).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 0 with a denied result for the one permission asked.
        local.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        pump();
        // A denial leads to the "declined location services" dialog.
        assertTrue(dialogText(), dialogText().contains("You have declined location services"));
    }
}
