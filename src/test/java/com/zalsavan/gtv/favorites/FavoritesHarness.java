package com.zalsavan.gtv.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.settings.SettingsLoginActivity;
import com.zalsavan.gtv.util.GCMIntentService;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import unnamed.PrefsSyncTask;
import unnamed.ViewIds;

/** AppHarness with the steps the favourites, alerts and TV provider jobs share. */
public abstract class FavoritesHarness extends AppHarness {

    /** As AppHarness, and the GCM client's intents reach GCMIntentService as Android would run it. */
    @Override
    protected boolean deliver(Intent started) {
        if (started.getComponent() == null || !started.getComponent().getClassName().equals(GCMIntentService.class.getName()))
            return super.deliver(started);
        idleWorker(Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get());
        return true;
    }

    /** The sport info the service loads while the splash screen shows (the screens here expect it). */
    protected void sportInfoLoaded() {
        if (!service().isPushEnabled())
            assertTrue(service().isAlertsOn());
    }

    /** Signs in on the app's Sign In screen; the account's prefs come down with it. */
    protected void signIn(String email, String password) {
        SettingsLoginActivity login = launch(SettingsLoginActivity.class);
        waitFor("the service", () -> login.getService() != null);
        ((EditText) login.findViewById(ViewIds.email)).setText(email);
        ((EditText) login.findViewById(ViewIds.pass)).setText(password);
        login.findViewById(ViewIds.login_button).performClick();
        waitFor("the sign-in", () -> login.isFinishing());
    }

    /** A new sign-in on a device that kept nothing: the local favourites and cookie go first. */
    protected void signInAgain(String email, String password) {
        waitFor("the prefs upload", () -> !app.needsPrefsUpload() && !uploadRunning());
        app.clearFavTeams();
        app.clearFavLeagues();
        app.clearFavLeagueGroups();
        app.clearCookie();
        signIn(email, password);
    }

    /** The prefs the server keeps for the signed-in account, once the pending upload is done. */
    protected JSONObject serverPrefs() throws Exception {
        waitFor("the prefs upload", () -> !app.needsPrefsUpload() && !uploadRunning());
        PrefsSyncTask get = new PrefsSyncTask(false, app);
        assertEquals(0, get.execute2());
        return get.getResponse().getJSONObject("prefs");
    }

    private boolean uploadRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("handleUploadPrefs") && runningHere(t))
                return true;
        return false;
    }

    /** Taps the list row at the position, as a finger on it would. */
    protected void tapRow(ListView list, int position) {
        layOut(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        pump();
    }

    /** Lays the list out tall enough to hold every row. */
    protected static ListView layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The text of the last dialog shown, or "". */
    protected static String dialogText() {
        return latestDialog() == null || !latestDialog().isShowing() ? "" : visibleText(latestDialog().getWindow().getDecorView());
    }
}
