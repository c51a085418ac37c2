package com.zalsavan.gtv.servicejobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.friends.WebviewActivity;
import com.zalsavan.gtv.activity.nobar.MessageActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.Test;

import unnamed.AlertPreference;
import unnamed.AlertPreferences;
import unnamed.FantasyStatus;
import unnamed.LoginRequest;
import unnamed.MessagesTask;
import unnamed.ServiceFetchStarter;
import unnamed.ServiceRefreshTask;
import unnamed.ViewIds;

/** J65, J66, J70, J71: the background service, preference sync, server messages, fantasy sync. */
public class ServiceJobsTest extends ServiceJobsHarness {

    private void signInAsAlice() {
        String token = app.encodeToken("alice@example.com", "alice123");
        app.saveToken2(token);
        assertEquals(0, new LoginRequest(app, token).execute2());
        drain();
    }

    /**
     * J65: started without a screen, the service refreshes the teams it was asked to, runs its
     * housekeeping (server messages), registers the device and then stops itself.
     */
    @Test
    public void serviceWorksAloneAndStopsWhenIdle() {
        app.saveFavTeam(new AlertPreferences(101, true, 60, true, true, true));
        app.requestTeamUpdate();
        waitFor("the team cache", () -> service().getFavoriteEntry(101) != null);
        assertEquals("New York Knights", service().getFavoriteEntry(101).getName());
        assertTrue(service().isAlertsOn());
        assertEquals("Pro Basketball", service().getLeague(10).getName());

        waitFor("the service to stop itself", 30000, () -> shadowOf(service()).isStoppedBySelf());
        drain();
        assertTrue(service().hasPendingMessages());
        assertNotNull(app.getGcmRegId());
        assertEquals(app.getGcmRegId(), server.getDevice(app.getOrCreateGuid()).get("registration_id"));
        assertFalse(app.isBackgrounded());
    }

    /** J65: the periodic tasks keep the device registered: device check, re-registration, ping. */
    @Test
    public void periodicTasksKeepTheDeviceRegistered() {
        app.saveFavLeague(new AlertPreference(10, true, 60));
        ServiceRefreshTask periodic = new ServiceRefreshTask(service());
        periodic.run();
        drain();
        String guid = app.getOrCreateGuid();
        assertEquals(app.getGcmRegId(), server.getDevice(guid).get("registration_id"));
        assertEquals(0, app.getLastPingTime());
        periodic.run();
        long pinged = app.getLastPingTime();
        assertTrue(pinged > 0);
        // the device moved to another time zone: the check finds it and the next run registers it again
        DateTimeZone zone = DateTimeZone.getDefault();
        try {
            DateTimeZone.setDefault(DateTimeZone.forID("Asia/Tokyo"));
            periodic.run();
            assertTrue(app.needsZalsavanReg());
            periodic.run();
            drain();
            assertEquals("Asia/Tokyo", server.getDevice(guid).get("timezone"));
            assertFalse(app.needsZalsavanReg());
        } finally {
            DateTimeZone.setDefault(zone);
        }
        // a ping within ten minutes of the last is skipped
        assertEquals(pinged, app.getLastPingTime());
    }

    /** J66: favourites come down at sign-in, changes go up, and the server's copy comes down again. */
    @Test
    public void preferencesSyncWithTheAccount() {
        signInAsAlice();
        assertEquals("[10]", app.getFavLeagueIds().toString());
        assertEquals("[101]", app.getFavTeamIds().toString());
        app.saveFavTeam(new AlertPreferences(202, true, 60, true, true, true));
        app.savePreferences();
        drain();
        Map<?, ?> teams = (Map<?, ?>) server.getPrefs(app.getCookie()).get("teams");
        assertEquals("[101, 202]", new ArrayList<>(teams.keySet()).toString());
        assertFalse(app.needsPrefsUpload());
        app.removeFavoriteTeam(202);
        service().refreshAll();
        assertEquals("[101, 202]", app.getFavTeamIds().toString());
    }

    /** J66: an upload that fails stays pending and goes out at the next housekeeping. */
    @Test
    public void failedUploadIsRetriedAtHousekeeping() throws Exception {
        signInAsAlice();
        server.stop();
        app.saveFavLeague(new AlertPreference(20, true, 60));
        app.savePreferences();
        drain();
        assertTrue(app.needsPrefsUpload());
        server.start();
        new ServiceFetchStarter(service()).run();
        waitFor("the upload", () -> !app.needsPrefsUpload());
        drain();
        Map<?, ?> leagues = (Map<?, ?>) server.getPrefs(app.getCookie()).get("leagues");
        assertTrue(leagues.containsKey("20"));
    }

    /** J70: the service's messages are shown by the next screen, once. */
    @Test
    public void serverMessageIsShownOnce() {
        assertEquals(0, new MessagesTask(app, service()).execute2());
        assertTrue(service().hasPendingMessages());
        launch(WebviewActivity.class, new Intent().putExtra("url", ServerChoice.webUrl + "apps/about/"));
        waitFor("the message screen", () -> shadowApp().peekNextStartedActivity() != null);
        MessageActivity message = follow(MessageActivity.class);
        WebView page = (WebView) message.findViewById(ViewIds.message_html);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Fantasy is here"));
        message.findViewById(ViewIds.message_ok).performClick();
        assertTrue(message.isFinishing());
        assertEquals("2", app.getLastMsg());
        assertNull(service().getCurrentMessage());
        // T: without its extras the message screen closes
        assertTrue(launch(MessageActivity.class).isFinishing());
    }

    /** J71: the fantasy teams sync in the background; team alert switches go up; a team can be deleted. */
    @Test
    public void fantasyTeamsSyncInTheBackground() {
        signInAsAlice();
        List<Integer> results = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("result", -99));
            }
        }, new IntentFilter("fantasy_sync"), "com.zalsavan.permission.local.broadcast", null);
        app.requestFantasySync();
        waitFor("the fantasy sync", () -> results.size() >= 2);
        assertEquals("[0, 0]", results.toString());
        assertEquals("Archer's Aces", service().getGameEntry(9001).getName());
        assertEquals("Archer's Arms", service().getGameEntry(9002).getName());

        FantasyStatus prefs = new FantasyStatus(new org.json.JSONObject());
        prefs.setFlags(9001);
        prefs.setAir(true);
        app.saveFantasyTeamPref(prefs);
        app.uploadFantasyPrefs(9001);
        drain();
        assertEquals("{9001={air=true}}", server.getFantasy(1).get("team_prefs").toString());

        app.startService(new Intent(app, ZalsavanService.class).setAction("DELETE_FANTASY_TEAM").putExtra("team_id", 9002));
        drain();
        results.clear();
        app.requestFantasySync();
        waitFor("the second sync", () -> results.size() >= 2);
        assertNull(service().getGameEntry(9002));
    }
}
