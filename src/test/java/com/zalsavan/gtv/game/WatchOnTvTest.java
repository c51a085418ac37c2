package com.zalsavan.gtv.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.GamePageTvFragment;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.LoaderResult;
import unnamed.RecordLoaderCallbacks;
import unnamed.TvDevice;
import unnamed.TvSubscription;
import unnamed.ViewIds;

/**
 * J16 watch on TV and J17 record: the game page's TV rows tune or record on the box paired with the
 * TV provider, through the set-top-box library (its stand-in is one box on this network).
 */
public class WatchOnTvTest extends GamePageHarness {

    @Test
    public void watchTunesThePairedBox() throws Exception {
        homeWifiWithBox();
        GamePageActivity page = openGame(5002); // live, on SN2 only: channel 207 on Metro Cable

        click(page, "Change channel");
        waitFor("channel change answered", () -> !toastText().isEmpty());
        assertEquals("Success: changed channel to 207\n", toastText());
        assertEquals("207", boxState().getString("channel"));
    }

    @Test
    public void recordRecordsTheGameOnThePairedBox() throws Exception {
        homeWifiWithBox();
        GamePageActivity page = openGame(5009); // on SN1 (206) in days to come: recorded, not yet watched
        assertEquals(null, find(page.getWindow().getDecorView(), "Change channel"));
        click(page, "Record on SN1 (206) ");
        waitFor("record answered", () -> !toastText().isEmpty());
        assertEquals("Success: will record on 206\n", toastText());
        JSONArray recordings = boxState().getJSONArray("recordings");
        assertEquals(1, recordings.length());
        assertEquals("206", recordings.getJSONObject(0).getString("channel"));
        assertEquals(utcSeconds(page.gameData.getString2("date")), recordings.getJSONObject(0).getLong("start_time"));
        assertEquals(utcSeconds(page.gameData.getString2("schedule_end")) - utcSeconds(page.gameData.getString2("date")),
                recordings.getJSONObject(0).getLong("duration"));
    }

    @Test
    public void aNoticeAnswerToRecordLeavesTheButtonEnabled() throws Exception {
        homeWifiWithBox();
        GamePageActivity page = openGame(5009);
        View record = row(page, "Record on SN1 (206) ");
        // the box answers code 57 or 58 with a notice (this box never does, so the answer is handed in)
        RecordLoaderCallbacks callbacks = new RecordLoaderCallbacks(new GamePageTvFragment() {
            @Override
            public GamePageActivity getFragsActivity() {
                return page;
            }
        }, null, null, record, null);
        callbacks.lockUi();
        callbacks.handleLoadResult(null, new LoaderResult<String, Throwable>("{\"code\":57,\"message\":\"Already recording\"}"));
        assertEquals("Already recording\n", toastText());
        assertTrue(record.isEnabled());
    }

    @Test
    public void recordAndWatchAskWhichChannelFirst() throws Exception {
        homeWifiWithBox();
        GamePageActivity page = openGame(5001); // live, on SN1 and BCN

        click(page, "Record on your receiver");
        AlertDialog chooser = (AlertDialog) latestDialog();
        // "<day>, <time>: SN1 (206)|..." with the broadcasts' start on this device's clock
        assertTrue(rows(chooser.getListView()), rows(chooser.getListView()).matches("[^|]+: SN1 \\(206\\)\\|[^|]+: BCN \\(9\\)"));
        pump();
        assertNotNull(chooser.getListView().getChildAt(1));
        chooser.getListView().performItemClick(chooser.getListView().getChildAt(1), 1, 1);
        waitFor("record answered", () -> !toastText().isEmpty());
        assertEquals("Success: recording on 9\n", toastText());
        // the game is on: recorded from now for what is left of it
        JSONObject recording = boxState().getJSONArray("recordings").getJSONObject(0);
        assertEquals("9", recording.getString("channel"));
        assertEquals(0, recording.getLong("start_time"));
        long left = utcSeconds(page.gameData.getString2("schedule_end")) - System.currentTimeMillis() / 1000;
        assertTrue(recording.toString(), Math.abs(recording.getLong("duration") - left) < 60);

        click(page, "Change channel");
        AlertDialog watch = (AlertDialog) latestDialog();
        assertEquals("206 - SN1|9 - BCN", rows(watch.getListView()));
        watch.getListView().performItemClick(watch.getListView().getChildAt(0), 0, 0);
        waitFor("channel change answered", () -> toastText().startsWith("Success: changed"));
        assertEquals("206", boxState().getString("channel"));
    }

    @Test
    public void checksBeforeTuning() throws Exception {
        TvSubscription home = homeWifiWithBox();
        GamePageActivity page = openGame(5002);
        View watch = row(page, "Change channel");
        View record = row(page, "Record on SN2 (207) ");

        // the provider is gone from the settings since the page was drawn
        app.getLocations().setCurrentLocation(null, false);
        watch.performClick();
        assertEquals("TV Info Unknown\nPlease set TV provider and try again\n", toastText());
        app.getLocations().setCurrentLocation(home, false);

        // the box was unpaired
        home.clearDevice();
        record.performClick();
        assertEquals("No Device Associated\nPlease edit your TV Info and add a device\n", toastText());

        // a box that is not on this network
        home.setDevice(new TvDevice(new JSONObject().put("id", "attic-box").put("name", "Attic DVR")));
        record.performClick();
        waitFor("record answered", () -> latestDialog() instanceof AlertDialog);
        assertEquals("Cannot Record", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
        assertEquals("No receiver found on this network\n\nPlease go directly to your DVR to schedule the recording.",
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());

        // (wifi off, "Wifi Disconnected": Robolectric's WifiManager always has a connection info)
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());

        // and once redrawn off the home network, the page offers no TV rows but the provider's listings
        assertTrue(shadowOf(page).clickMenuItem(ViewIds.refresh_option));
        awaitLoaded(page);
        assertTrue(visibleText(page).contains("Watch on TV"));
        assertTrue(!visibleText(page).contains("Change channel"));
    }

    /** The seconds since 1970 of the server's "yyyy-MM-dd HH:mm:ss" UTC time. */
    private static long utcSeconds(String time) {
        return LocalDateTime.parse(time.replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC);
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(i > 0 ? "|" : "").append(list.getAdapter().getItem(i));
        return sb.toString();
    }
}
