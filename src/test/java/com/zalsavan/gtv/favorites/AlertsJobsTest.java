/*
 * Robolectric tests of the alert settings screens built on FavoritesHarness: the global alerts
 * switch, the favourites row, the GCM registration update, friend alerts, and sound and alert
 * duration. Each toggle is checked in three places: the row's checkbox, the app's local setting
 * and the preference stored on the server. Two tests then set the local value back and sign in
 * again, which shows that the server's value replaces it.
 */
package com.zalsavan.gtv.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsavan.gtv.settings.SettingsAlertsActivity;
import com.zalsavan.gtv.settings.SettingsFavSportsActivity;
import com.zalsavan.gtv.settings.SettingsFriendAlertsActivity;
import com.zalsavan.gtv.settings.SettingsSoundsActivity;
import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.AlertPreference;
import unnamed.ViewIds;

/** J53 alerts settings, J54 friend alerts, J55 sounds, vibration and alert text duration. */
public class AlertsJobsTest extends FavoritesHarness {

    /**
     * Returns only once the activity's service is set, so the rows read and tapped afterwards are
     * built with it.
     */
    private SettingsAlertsActivity openAlerts() {
        SettingsAlertsActivity alerts = launch(SettingsAlertsActivity.class);
        waitFor("the service", () -> alerts.getService() != null);
        return alerts;
    }

    /**
     * layOut returns the list laid out, so getChildAt reaches its rows. Tests call rows() again
     * after a tap to read the list as it is redrawn.
     */
    private static ListView rows(SettingsAlertsActivity alerts) {
        return layOut((ListView) alerts.findViewById(ViewIds.alerts_list));
    }

    @Test
    public void globalSwitchTurnsAlertsOffOnTheServerAndComesBackAtSignIn() throws Exception {
        signIn("dan@example.com", "dan123");
        SettingsAlertsActivity alerts = openAlerts();
        ListView list = rows(alerts);
        CheckBox global = (CheckBox) list.getChildAt(0).findViewById(ViewIds.checkbox);
        assertTrue(global.isChecked());

        // Row 0 is the global switch. Turning it off changes the checkbox, the app setting and the
        // server's push_alerts together.
        tapRow(list, 0);
        assertFalse(global.isChecked());
        assertFalse(app.isGlobalAlerts());
        assertFalse(serverPrefs().getBoolean("push_alerts"));
        // the other rows grey out and do nothing
        assertFalse(((TextView) rows(alerts).getChildAt(1).findViewById(ViewIds.title)).isEnabled());
        tapRow(list, 1);
        assertNull(nextStarted());

        // The local value is set back to true, yet signing in again restores false from the
        // server.
        app.setGlobalAlerts(true);
        signInAgain("dan@example.com", "dan123");
        assertFalse(app.isGlobalAlerts());
        SettingsAlertsActivity again = openAlerts();
        assertFalse(((CheckBox) rows(again).getChildAt(0).findViewById(ViewIds.checkbox)).isChecked());
        tapRow(rows(again), 0);
        assertTrue(serverPrefs().getBoolean("push_alerts"));
        // Saving a favourite league makes row 1 open the favourite sports screen. Without one, the
        // next test shows it opening sports selection with a toast.
        app.saveFavLeague(new AlertPreference(10, true, 65));
        tapRow(rows(again), 1);
        assertEquals(SettingsFavSportsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void favouritesRowWithoutFavouritesAndRegistrationUpdate() {
        SettingsAlertsActivity alerts = openAlerts();
        tapRow(rows(alerts), 1);
        Intent next = nextStarted();
        assertEquals(SettingsSportsSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(toastText(), toastText().contains("Please select favorites"));

        // "Update Registration ID": the old id is dropped, a new one comes from the GCM client
        int last = rows(alerts).getCount() - 1;
        tapRow(rows(alerts), last);
        waitFor("the registration dialog", 3000, () -> dialogText().contains("Registration ID Updated"));
        waitFor("the new id", () -> app.getGcmRegId() != null);
        String id = app.getGcmRegId();
        assertTrue(id.startsWith("local-"));
        // the dialog and the row (as the screen updated it) show the id the app holds
        assertTrue(dialogText(), dialogText().contains("Registration ID: " + id));
        ListView shown = (ListView) alerts.findViewById(ViewIds.alerts_list);
        assertEquals("Registration ID: " + id, ((TextView) shown.getChildAt(last).findViewById(ViewIds.subtitle)).getText().toString());
        latestDialog().dismiss();
        // a second try within ten minutes is refused
        long attempt = app.getLastRegistrationAttempt();
        tapRow(rows(alerts), last);
        assertTrue(dialogText(), dialogText().contains("Not Updating Registration ID"));
        assertEquals(attempt, app.getLastRegistrationAttempt());
    }

    @Test
    public void friendAlertsReachTheServerAndComeBack() throws Exception {
        signIn("dan@example.com", "dan123");
        SettingsFriendAlertsActivity friends = launch(SettingsFriendAlertsActivity.class);
        ListView list = layOut((ListView) friends.findViewById(ViewIds.alerts_list));
        assertEquals("Check-in Alerts\nGet alerted when a friend checks into a game.\n"
                + "Friend Follows\nGet alerted when someone follows you, or accepts your invitation to join Scorecast.\n",
                visibleText(list));
        tapRow(list, 0);
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(ViewIds.checkbox)).isChecked());
        assertFalse(app.isCheckInAlertsEnabled());
        assertTrue(app.isFriendFollowAlertsEnabled());
        JSONObject prefs = serverPrefs();
        // The check-in row maps to the server's notify_share and the follow row to notify_invite,
        // so only notify_share turns false.
        assertFalse(prefs.getBoolean("notify_share"));
        assertTrue(prefs.getBoolean("notify_invite"));

        // Setting notify_share back to true locally is undone by signing in again, which restores
        // false from the server.
        app.setNotifyShare(true);
        signInAgain("dan@example.com", "dan123");
        assertFalse(app.isCheckInAlertsEnabled());
        SettingsFriendAlertsActivity again = launch(SettingsFriendAlertsActivity.class);
        ListView list2 = layOut((ListView) again.findViewById(ViewIds.alerts_list));
        assertFalse(((CheckBox) list2.getChildAt(0).findViewById(ViewIds.checkbox)).isChecked());
        assertTrue(((CheckBox) list2.getChildAt(1).findViewById(ViewIds.checkbox)).isChecked());
    }

    @Test
    public void soundSettingsOpenTheChannelAndTheAlertDurationIsKept() {
        SettingsSoundsActivity sounds = launch(SettingsSoundsActivity.class);
        // from API 26 sound and vibration are the notification channel's
        assertEquals(View.GONE, sounds.findViewById(ViewIds.sound_and_vibration_container).getVisibility());
        sounds.findViewById(ViewIds.change_sound_and_vibration_settings_button).performClick();
        Intent channel = nextStarted();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals(app.getPackageName(), channel.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("default", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        Spinner toast = (Spinner) sounds.findViewById(ViewIds.select_toast);
        // The spinner's position equals the id of the app's current TOAST_TYPE.
        assertEquals(app.getToastType().getId(), toast.getSelectedItemPosition());
        toast.setSelection(SettingsSoundsActivity.TOAST_TYPE.DOUBLE_LONG.getId());
        pump();
        assertEquals(SettingsSoundsActivity.TOAST_TYPE.DOUBLE_LONG, app.getToastType());
        assertTrue(toastText(), toastText().contains("Alert duration: double long"));
        SettingsSoundsActivity again = launch(SettingsSoundsActivity.class);
        // A new screen starts at position 3, the DOUBLE_LONG id selected above, so the choice is
        // kept in the app.
        assertEquals(3, ((Spinner) again.findViewById(ViewIds.select_toast)).getSelectedItemPosition());
    }
}
