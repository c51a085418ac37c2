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

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.tv.TVDeviceManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.LoginRequest;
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
        assertEquals(0, new LoginRequest(app, app.encodeToken(email, password)).execute2());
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

        // the box on the network, paired with its code as the app's pairing does
        TVDeviceManager library = new TVDeviceManager(app.getFilesDir(), Logger.getLogger("box"), "");
        TvDevice box = new TvDevice(new JSONObject(library.discoverDevices("cable")).getJSONArray("dev_list").getJSONObject(0));
        box.getJson().put("pin", settopBox().getProperty("code"));
        assertEquals(1, new JSONObject(library.finishPairing(box.toJsonString())).getInt("code"));
        box.getJson().put("wifi", info.getSSID());
        TvSubscription home = app.getLocations().createLocation("Home", "10001", "1001", "Metro Cable", "cable");
        home.setDevice(box);
        app.getLocations().putLocation(home);
        return home;
    }

    /** The name, id and code of the box on the network (stubs/settopbox.properties). */
    static Properties settopBox() throws IOException {
        Properties box = new Properties();
        try (Reader in = new FileReader(System.getProperty("settopbox.file"), StandardCharsets.UTF_8)) {
            box.load(in);
        }
        return box;
    }

    /** What the box keeps: the last channel it was tuned to and the recordings asked of it. */
    JSONObject boxState() throws Exception {
        File state = new File(app.getFilesDir(), "settopbox-" + settopBox().getProperty("id") + ".json");
        return new JSONObject(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8));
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
}
