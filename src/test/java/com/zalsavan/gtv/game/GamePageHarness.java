package com.zalsavan.gtv.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.LoginTask2;
import unnamed.TvDevice;
import unnamed.TvSubscription;

/** Opens seed games on the game page as the app does, and reads what the page shows. */
abstract class GamePageHarness extends AppHarness {

    /** The game page as AbstractActivity.buildGamePageIntent opens it, once its game has loaded. */
    GamePageActivity openGame(int gameId) {
        Intent intent = new Intent(app, GamePageActivity.class);
        intent.putExtra("game", gameId);
        return awaitLoaded(launch(GamePageActivity.class, intent));
    }

    GamePageActivity awaitLoaded(GamePageActivity page) {
        waitFor("game " + page.gameId + " loaded", () -> page.gameData != null && page.refreshTask == null && !page.tabs.isEmpty());
        return page;
    }

    void signIn(String email, String password) {
        assertEquals(0, new LoginTask2(app, app.encodeToken(email, password)).execute2());
        app.saveToken2(app.encodeToken(email, password));
        pump(); // the syncs a sign-in asks the service for
    }

    /** Metro Cable in 10001 is the TV provider, a box is paired with it, and the phone is on the box's wifi. */
    TvSubscription homeWifiWithBox() throws Exception {
        NetworkInfo wifiUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiUp);
        shadowOf(cm).setActiveNetworkInfo(wifiUp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);

        TvSubscription home = app.getLocations().createLocation("Home", "10001", "1001", "Metro Cable", "cable");
        home.setDevice(new TvDevice(new JSONObject().put("id", "box1").put("name", "Den DVR").put("wifi", info.getSSID())));
        app.getLocations().putLocation(home);
        return home;
    }

    /** The clickable part of the game tab's row that reads the label. */
    static View row(GamePageActivity page, String label) {
        View found = find(page.getWindow().getDecorView(), label);
        assertNotNull(label + " in " + visibleText(page), found);
        for (View v = found; v != null; v = (View) v.getParent())
            if (v.getId() != View.NO_ID && v.hasOnClickListeners())
                return v;
        throw new AssertionError("no clickable row for " + label);
    }

    static void click(GamePageActivity page, String label) {
        row(page, label).performClick();
    }

    static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null)
                    return f;
            }
        return null;
    }

    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : visibleText(t.getView());
    }
}
