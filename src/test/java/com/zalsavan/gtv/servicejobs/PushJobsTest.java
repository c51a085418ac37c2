package com.zalsavan.gtv.servicejobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.ZalsavanForegroundService;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.friends.UserProfileActivity;
import com.zalsavan.gtv.activity.fantasy.PlayerActivity;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.nobar.InitialActivity;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.settings.SettingsSoundsActivity.TOAST_TYPE;
import com.zalsavan.gtv.settings.SettingsSoundsActivity.VIB_TYPE;
import com.zalsavan.gtv.util.GCMIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlertPreference;
import unnamed.ViewIds;

/** J67 to J69: push registration, game alerts and typed notifications. */
public class PushJobsTest extends ServiceJobsHarness {

    /** A message from the push service, as the GCM receiver gets it. */
    private void push(String... extras) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        for (int k = 0; k < extras.length; k += 2)
            i.putExtra(extras[k], extras[k + 1]);
        app.sendBroadcast(i);
        drain();
    }

    private void gameAlert(String gameId, String msgId, String zone) {
        push("id", gameId, "away", "Gales", "home", "Harbors", "at_id", "103", "ht_id", "104", "gex", "91",
                "rating", "4", "status", "1", "splg", "10", "msg", "Gales at Harbors is a thriller",
                "msg_id", msgId, "zone", zone);
    }

    private View shown(Notification n) {
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** J67: Google hands out an id; the receiver and intent service pass it to the service, which registers the device. */
    @Test
    public void pushRegistrationReachesTheServer() {
        app.registerGcmPush();
        drain();
        Map<String, Object> device = server.getDevice(app.getOrCreateGuid());
        assertNotNull(app.getGcmRegId());
        assertEquals(app.getGcmRegId(), device.get("registration_id"));
        assertFalse(app.needsZalsavanReg());
        assertNotNull(started(GCMIntentService.class));

        // alerts off: Google drops the id and the server is told the device has none
        app.setGlobalAlerts(false);
        app.registerGcmPush();
        drain();
        assertNull(app.getGcmRegId());
        assertEquals("", server.getDevice(app.getOrCreateGuid()).get("registration_id"));
    }

    /** J68: a game alert push becomes a notification with the rating; its tap opens the game. */
    @Test
    public void gameAlertPushOpensTheGame() {
        app.saveFavLeague(new AlertPreference(10, true, 60));
        // what the service logs shows the alert also went to the watch SDK (no watch is paired)
        List<String> log = new ArrayList<>();
        Handler logged = new Handler() {
            @Override public void publish(LogRecord r) { log.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger serviceLog = Logger.getLogger(ZalsavanForegroundService.class.getSimpleName() + ":zalsavan");
        serviceLog.addHandler(logged);
        Level level = App.getLogLevel();
        App.setLogLevel(Level.INFO);
        try {
            gameAlert("5005", "m1", "dev");
        } finally {
            App.setLogLevel(level);
            serviceLog.removeHandler(logged);
        }
        assertTrue(log.contains("Cannot notify Samsung watch because it is disconnected."));
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("default", n.getChannelId());
        assertEquals("Gales at Harbors is a thriller Rating: 91", n.extras.getString(Notification.EXTRA_TEXT));
        View v = shown(n);
        assertEquals("Gales at Harbors is a thriller", ((TextView) v.findViewById(ViewIds.line1)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(ViewIds.gec_great).getVisibility());
        assertEquals("91", ((TextView) v.findViewById(ViewIds.gec_great)).getText().toString());
        assertEquals(View.GONE, v.findViewById(ViewIds.gec_dull).getVisibility());

        Intent game = openedFrom(tap(n));
        assertEquals(GamePageActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(5005, game.getIntExtra("game", -1));
    }

    /** J68: pushes the alert rules turn away, and the sound, vibration and toast settings. */
    @Test
    public void gameAlertRules() {
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE); // a normal permission: granted at install
        app.setSoundUri("content://media/internal/audio/media/7");
        app.setVibrationType(VIB_TYPE.TWO_LONG);
        app.setToastType(TOAST_TYPE.LONG);
        // without any favourite the alert should not have come
        gameAlert("5001", "m1", "dev");
        assertTrue(notifications().isEmpty());
        app.saveFavLeague(new AlertPreference(10, true, 60));
        // T: a push meant for another server's zone is rejected
        gameAlert("5005", "m2", "prod");
        assertTrue(notifications().isEmpty());
        gameAlert("5005", "m3", "dev");
        assertEquals(1, notifications().size());
        // the same message again, and the same game again, are not notified twice
        gameAlert("5005", "m3", "dev");
        gameAlert("5005", "m4", "dev");
        assertEquals(1, notifications().size());
        // the channel sounds and vibrates as the sound settings say; the toast shows the alert
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("default");
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), channel.getSound());
        assertEquals(4, channel.getVibrationPattern().length);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(visibleText(ShadowToast.getLatestToast().getView()).contains("Gales at Harbors is a thriller"));
        // alerts switched off
        app.setGlobalAlerts(false);
        gameAlert("5002", "m5", "dev");
        assertEquals(1, notifications().size());
    }

    /** With the triple long toast setting, an alert is toasted three times. */
    @Test
    public void tripleLongAlertShowsThreeToasts() {
        app.setToastType(TOAST_TYPE.TRIPLE_LONG);
        app.saveFavLeague(new AlertPreference(10, true, 60));
        gameAlert("5005", "m1", "dev");
        assertEquals(1, notifications().size());
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(visibleText(ShadowToast.getLatestToast().getView()).contains("Gales at Harbors is a thriller"));
    }

    /** J68: the game a push builds keeps both teams' ids, under the names GCMIntentService gives them. */
    @Test
    public void pushedGameKeepsBothTeams() {
        Intent pushed = new Intent().putExtra("home", "Harbors").putExtra("home_team_id", "104")
                .putExtra("away", "Gales").putExtra("away_team_id", "103").putExtra("splg", "10");
        GameData game = ZalsavanService.createGameFromIntent(service(), pushed, "5005");
        assertTrue(game.hasTeamIds());
        assertEquals(103, game.getAwayTeamId().intValue());
    }

    /** J69: typed notifications (follow, invite, share, player) open the profile, the game and the player page. */
    @Test
    public void typedNotificationsOpenTheirScreens() {
        push("type", "Follow", "sender", "3", "msg", "Carla Cruz now follows you", "zone", "dev");
        push("type", "Invite", "sender", "4", "msg", "Dan Diaz invited you", "zone", "dev");
        push("type", "Share", "sender", "3", "gid", "5001", "msg", "Carla Cruz checked in:\nKnights at Fog", "zone", "dev");
        // a fantasy team's own share is not shown as a friend's check-in
        push("type", "Share", "sender", "3", "gid", "5001", "json", "{\"source\":\"FSTeam\"}", "msg", "Team share", "zone", "dev");
        push("type", "Player", "json", "{\"id\":77,\"team_id\":\"9001\"}", "id", "5006", "msg", "Your QB threw a TD", "zone", "dev");
        assertEquals(4, notifications().size());
        for (Notification n : notifications()) {
            String text = visibleText(shown(n));
            Intent tap = tap(n);
            if (text.startsWith("Carla Cruz now follows you")) {
                assertEquals(UserProfileActivity.class.getName(), tap.getComponent().getClassName());
                assertEquals(3, tap.getIntExtra("userId", -1));
            } else if (text.startsWith("Dan Diaz invited you")) {
                assertEquals(UserProfileActivity.class.getName(), openedFrom(tap).getComponent().getClassName());
            } else if (text.startsWith("Carla Cruz checked in:Knights at Fog")) {
                Intent game = openedFrom(tap);
                assertEquals(GamePageActivity.class.getName(), game.getComponent().getClassName());
                assertEquals(5001, game.getIntExtra("game", -1));
            } else {
                assertEquals("Your QB threw a TD\n", text);
                assertEquals(PlayerActivity.class.getName(), tap.getComponent().getClassName());
                assertEquals(77, tap.getIntExtra("playerId", -1));
            }
        }
    }

    /** J69: a line break in a typed notification's text becomes ". " and the word before it stays whole. */
    @Test
    public void typedNotificationKeepsTheLetterBeforeALineBreak() {
        push("type", "Follow", "sender", "3", "msg", "Carla Cruz\nnow follows you", "zone", "dev");
        assertEquals(1, notifications().size());
        View v = shown(notifications().get(0));
        assertEquals("Carla Cruz. now follows you", ((TextView) v.findViewById(ViewIds.line1)).getText().toString());
    }

    /** The screen the app's launch screen goes on to for a notification's tap. */
    private Intent openedFrom(Intent tap) {
        launch(InitialActivity.class, tap);
        waitFor("the next screen", () -> shadowApp().peekNextStartedActivity() != null);
        return nextStarted();
    }
}
