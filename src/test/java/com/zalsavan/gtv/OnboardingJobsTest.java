/*
 * Drives the app from its launcher entry through the splash and every onboarding page, and checks
 * the routes, choices and error cases along the way. The helpers wait on the shadow application's
 * started-activity queue and follow each started intent into the next activity, so every step
 * begins from what the previous screen started. Pages backed by the app's service are first waited
 * on until bound. Choices made on the pages are checked in the app's own state and, after
 * onboarding, in the prefs the local server holds for the app's cookie.
 */
package com.zalsavan.gtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.UserProfileActivity;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.nobar.InitialActivity;
import com.zalsavan.gtv.activity.nobar.OnboardPage1Activity;
import com.zalsavan.gtv.activity.nobar.OnboardPage2Activity;
import com.zalsavan.gtv.activity.nobar.OnboardPage3Activity;
import com.zalsavan.gtv.activity.nobar.OnboardPage3aLocationActivity;
import com.zalsavan.gtv.activity.nobar.OnboardPage4TvActivity;
import com.zalsavan.gtv.activity.nobar.OnboardPage6TeamsActivity;
import com.zalsavan.gtv.activity.nobar.OnboardPage7LeaguesActivity;
import com.zalsavan.gtv.activity.nobar.OnboardPage8Activity;
import com.zalsavan.gtv.activity.nobar.SplashActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;

import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

/** Jobs J01 to J08: the launch router, the splash and the onboarding pages. */
public class OnboardingJobsTest extends AppHarness {
    /**
     * Shared by all tests, so each test wraps it in a new Intent before putExtra, leaving the
     * constant unchanged.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /**
     * The isFinishing case ends the wait when the activity leaves without ever connecting.
     */
    private void connected(AbstractActivity a) {
        waitFor("the service to connect", () -> a.getService() != null || a.isFinishing());
    }

    /**
     * Peeks first, so the intent stays queued until nextStarted reads it.
     */
    private Intent awaitStarted() {
        waitFor("the next screen", () -> shadowApp().peekNextStartedActivity() != null);
        return nextStarted();
    }

    private <T extends Activity> T awaitAndFollow(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> shadowApp().peekNextStartedActivity() != null);
        return follow(cls);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Prefs maps are keyed by id, possibly as strings, so each key is parsed back to an Integer; a
     * TreeSet makes the comparison order-free.
     */
    private static TreeSet<Integer> ids(Object byId) {
        TreeSet<Integer> ids = new TreeSet<>();
        // A key that is not a number throws NumberFormatException here.
        for (Object k : ((Map<?, ?>) byId).keySet())
            ids.add(Integer.valueOf(k.toString()));
        return ids;
    }

    /**
     * A first launch goes launcher, splash, pages 1 to 3, location, TV, teams, leagues, page 8 and
     * the guide, with the splash finishing once page 1 starts.
     */
    @Test
    public void firstRunWalksEveryOnboardingPageToTheGuideAndTheNextLaunchSkipsIt() {
        launch(InitialActivity.class, new Intent(LAUNCHER));
        SplashActivity splash = awaitAndFollow(SplashActivity.class);
        OnboardPage1Activity p1 = awaitAndFollow(OnboardPage1Activity.class);
        assertTrue(splash.isFinishing());

        tap(p1, R.id.container);
        tap(follow(OnboardPage2Activity.class), R.id.next_container);
        OnboardPage3Activity p3 = follow(OnboardPage3Activity.class);
        assertTrue(visibleText(p3).contains("Broncos at Patriots"));
        tap(p3, R.id.next_container);
        tap(follow(OnboardPage3aLocationActivity.class), R.id.continue_button);

        // Zip 10001 should list Metro Cable, whose provider id is 1001.
        OnboardPage4TvActivity p4 = follow(OnboardPage4TvActivity.class);
        connected(p4);
        ((EditText) p4.findViewById(R.id.zipcode)).setText("10001");
        ListView providers = (ListView) p4.findViewById(R.id.tv_provider_list);
        waitFor("providers", () -> providers.getAdapter().getCount() > 0);
        assertTrue(visibleText(p4).contains("Metro Cable"));
        // The search stops at index 5, so Metro Cable must be among the first six items or the tap
        // lands on item 5.
        int metro = 0;
        while (!providers.getAdapter().getItem(metro).toString().contains("Metro Cable") && metro < 5)
            metro++;
        providers.performItemClick(null, metro, metro);
        assertEquals("1001", app.getTvProvider());
        tap(p4, R.id.next_container);

        OnboardPage6TeamsActivity p6 = follow(OnboardPage6TeamsActivity.class);
        connected(p6);
        ListView teams = (ListView) p6.findViewById(R.id.team_list);
        waitFor("local teams", () -> teams.getAdapter().getCount() > 0);
        assertTrue(visibleText(p6).contains("New York Knights"));
        // local teams start as favourites; a tap on Hudson College (college basketball) drops it
        int hudson = 0;
        while (!visibleText(teams.getChildAt(hudson)).contains("Hudson College"))
            hudson++;
        assertTrue(app.getFavoriteTeamIds().contains(111));
        // Team 111 starts as a favourite, and the tap removes it.
        teams.performItemClick(teams.getChildAt(hudson), hudson, hudson);
        assertFalse(app.getFavoriteTeamIds().contains(111));
        tap(p6, R.id.next_container);

        OnboardPage7LeaguesActivity p7 = follow(OnboardPage7LeaguesActivity.class);
        connected(p7);
        ListView leagues = (ListView) p7.findViewById(R.id.team_list);
        // Five leagues are shown, Pro Hockey among them and College Basketball not; after the tap
        // on the first row, four favourite leagues are expected.
        waitFor("leagues", () -> leagues.getAdapter().getCount() == 5);
        String shown = visibleText(p7);
        assertTrue(shown, shown.contains("Pro Hockey") && !shown.contains("College Basketball"));
        leagues.performItemClick(leagues.getChildAt(0), 0, 0);
        TreeSet<Integer> favLeagues = app.getFavoriteLeagueIds();
        assertEquals(4, favLeagues.size());
        tap(p7, R.id.next_container);

        OnboardPage8Activity p8 = follow(OnboardPage8Activity.class);
        assertTrue(visibleText(p8).contains("You're ready to Playbook!"));
        tap(p8, R.id.container);
        // Page 8 finishes itself and starts the guide, and the app then counts as onboarded.
        assertTrue(p8.isFinishing());
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(app.hasOnboarded());

        // the favourites chosen on the way are on the server too
        TreeSet<Integer> favTeams = app.getFavoriteTeamIds();
        // The upload runs in the background, so this waits until the server's teams and leagues
        // match the app's sets and the provider is 1001.
        waitFor("the prefs upload", () -> {
            Map<String, Object> prefs = server.getPrefs(app.getCookie());
            return prefs != null && ids(prefs.get("teams")).equals(favTeams) && ids(prefs.get("leagues")).equals(favLeagues);
        });
        assertEquals("1001", server.getPrefs(app.getCookie()).get("tv_provider"));

        // the next launch goes to the guide, whether the service is ready or the splash loads first
        launch(InitialActivity.class, new Intent(LAUNCHER));
        // Launching through the router goes straight to the guide.
        assertEquals(GuideActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // So does launching the splash directly.
        launch(SplashActivity.class);
        assertEquals(GuideActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void launcherOpensTheGameOrProfileItCarriesAndFallsBackOnABadSender() {
        // A game extra of 5001 routes to the game page with that id.
        launch(InitialActivity.class, new Intent(LAUNCHER).putExtra("game", 5001));
        Intent game = awaitStarted();
        assertEquals(GamePageActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(5001, game.getIntExtra("game", -1));
        // on a phone, the TV package warns that it is the wrong app
        assertTrue(toastText().contains("Wrong App!"));

        // A numeric sender "3" opens that user's profile as userId 3.
        launch(InitialActivity.class, new Intent(LAUNCHER).putExtra("sender", "3"));
        Intent profile = awaitStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra("userId", -1));

        // A sender that is not a number falls back to the splash, and the router still finishes.
        InitialActivity bad = launch(InitialActivity.class, new Intent(LAUNCHER).putExtra("sender", "abc"));
        assertEquals(SplashActivity.class.getName(), awaitStarted().getComponent().getClassName());
        waitFor("the router to finish", bad::isFinishing);
    }

    @Test
    public void launcherSplashesWhenTheServiceDoesNotConnect() {
        // The service cannot be bound, so the router never gets a connection.
        shadowApp().declareComponentUnbindable(new ComponentName(app, ZalsavanService.class));
        InitialActivity initial = launch(InitialActivity.class, new Intent(LAUNCHER));
        // After 500 ms no screen has started and the router is still open.
        settle(500);
        assertNull(shadowApp().peekNextStartedActivity());
        assertFalse(initial.isFinishing());
        // A longer timeout allows for the router's delayed fallback to the splash.
        waitFor("the splash fallback", 8000, () -> shadowApp().peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(initial.isFinishing());
    }

    @Test
    public void splashOffersRetryWhenOfflineAndQuitCloses() {
        // The current network is saved so it can be restored before the retry.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network makes the splash's download fail and show the retry dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity quit = launch(SplashActivity.class);
        waitFor("the retry dialog", () -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog first = (AlertDialog) latestDialog();
        assertEquals("Failed to download data. Try again?", shadowOf(first).getMessage().toString());
        // Quit closes the splash and starts no other screen.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pump();
        assertTrue(quit.isFinishing());
        assertNull(nextStarted());

        SplashActivity splash = launch(SplashActivity.class);
        // Waits for a new dialog, not the one from the first launch.
        waitFor("the retry dialog", () -> latestDialog() != first && latestDialog().isShowing());
        // The network comes back before Retry, so the retried download succeeds and page 1 starts.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(OnboardPage1Activity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithSpinOnlyClosesWithoutOpeningAScreen() {
        // With SPIN_ONLY the splash finishes on its own and starts nothing.
        SplashActivity splash = launch(SplashActivity.class, new Intent().putExtra("SPIN_ONLY", true));
        waitFor("the splash to close", splash::isFinishing);
        assertNull(nextStarted());
    }

    @Test
    public void locationPageMovesOnWhenPermissionIsDeniedAndIsSkippedWhenGranted() {
        OnboardPage3aLocationActivity p3a = launch(OnboardPage3aLocationActivity.class);
        // The tap requests coarse location; Robolectric records the request as a started
        // REQUEST_PERMISSIONS intent.
        tap(p3a, R.id.use_location_button);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(p3a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // A denial still moves on to the TV page.
        p3a.onRequestPermissionsResult(shadowOf(p3a).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(OnboardPage4TvActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With the permission already granted, page 3's next skips the location page and opens the
        // TV page directly.
        shadowApp().grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(launch(OnboardPage3Activity.class), R.id.next_container);
        assertEquals(OnboardPage4TvActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tvPageWantsAUsZipAndLetsTheUserGoOnWithoutAProvider() {
        OnboardPage4TvActivity p4 = launch(OnboardPage4TvActivity.class);
        connected(p4);
        EditText zip = (EditText) p4.findViewById(R.id.zipcode);
        zip.setText("94105");
        ListView providers = (ListView) p4.findViewById(R.id.tv_provider_list);
        waitFor("providers", () -> providers.getAdapter().getCount() > 0);
        assertTrue(visibleText(p4).contains("Bay Cable"));
        assertFalse(visibleText(p4).contains("Metro Cable"));
        // A four-digit zip makes a provider tap show "U.S. Only for Now" and leaves no provider
        // saved.
        zip.setText("9410");
        providers.performItemClick(null, 0, 0);
        assertTrue(toastText(), toastText().contains("U.S. Only for Now"));
        assertNull(app.getTvProvider());

        // The last item is the no-provider choice, which moves on to the teams page.
        int none = providers.getAdapter().getCount() - 1;
        assertEquals("I don't have a TV provider", providers.getAdapter().getItem(none).toString());
        providers.performItemClick(null, none, none);
        assertEquals(OnboardPage6TeamsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void teamsPageFindsTeamsNearTheDeviceOrSaysLocationIsOff() {
        // A network fix near San Francisco should list the San Francisco Fog and not the New York
        // Knights, with team 102 made a favourite.
        shadowApp().grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.78);
        here.setLongitude(-122.41);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        OnboardPage6TeamsActivity p6 = launch(OnboardPage6TeamsActivity.class);
        ListView teams = (ListView) p6.findViewById(R.id.team_list);
        waitFor("local teams", () -> teams.getAdapter().getCount() > 0);
        String shown = visibleText(p6);
        assertTrue(shown, shown.contains("San Francisco Fog") && !shown.contains("New York Knights"));
        assertTrue(app.getFavoriteTeamIds().contains(102));

        // With the provider off and no fix, the page shows enable_wireless_loc in none_found,
        // finishes and opens the sports picker with ONBOARDING true.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        OnboardPage6TeamsActivity off = launch(OnboardPage6TeamsActivity.class);
        waitFor("the sports picker", off::isFinishing);
        TextView none = (TextView) off.findViewById(R.id.none_found);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(app.getString(R.string.enable_wireless_loc), none.getText().toString());
        Intent sports = nextStarted();
        assertEquals(SettingsSportsSelectActivity.class.getName(), sports.getComponent().getClassName());
        assertTrue(sports.getBooleanExtra("ONBOARDING", false));
    }
}
