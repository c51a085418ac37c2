package com.zalsavan.gtv.servicejobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.nobar.InitialActivity;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlertPreference;
import unnamed.BitmapDownloader;
import unnamed.BatchingImageLoader;
import unnamed.LruBitmapCache;
import unnamed.PrefsSyncTask;
import unnamed.PrefsUploadTask;

/** J78 to J80: crash and log handling, analytics and attribution, the HTTP and image pipeline. */
public class InfraJobsTest extends ServiceJobsHarness {

    /** The runtime hands an uncaught failure to the default handler the app installed. */
    private void crash(Throwable t) {
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
        } catch (NullPointerException noPlatformHandler) {
            // the platform's own handler (which ends the process) is not there under the test runner
        }
    }

    private List<String> feedback() {
        List<String> rv = new ArrayList<>();
        for (Map<String, Object> r : server.getRecords("feedback"))
            rv.add(String.valueOf(r.get("feedback")));
        return rv;
    }

    /** J78: an out-of-memory crash is toasted and the logs are mailed to the feedback address. */
    @Test
    public void crashIsToastedAndLogsMailed() {
        crash(new OutOfMemoryError("bitmap too large"));
        assertEquals("Out of Memory: please quit all apps and try again later.", ShadowToast.getTextOfLatestToast());
        waitFor("the mailed logs", () -> feedback().stream().anyMatch(f -> f.contains("uncaught OoM on thread: ")));
        assertTrue(feedback().toString(), feedback().stream().anyMatch(f -> f.contains("java.lang.OutOfMemoryError: bitmap too large")));
        // what was mailed is dropped from the log cache
        waitFor("the log cache to be cleared", () -> App.getLogRecordCache(app).keySet().stream()
                .noneMatch(r -> r.getMessage().startsWith("uncaught")));
    }

    /** J78: a disk failure, a failure caused by running out of memory, and the service's memory toast. */
    @Test
    public void crashKindsAndMemoryToast() {
        crash(new SQLiteDiskIOException("disk I/O error"));
        assertEquals("Out of Storage: please remove some songs/videos/pictures/files/apps and try again later.",
                ShadowToast.getTextOfLatestToast());
        crash(new RuntimeException("decode failed", new OutOfMemoryError()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Out of Memory"));
        waitFor("the mailed logs", () -> feedback().stream().anyMatch(f -> f.contains("uncaught OoM on thread")));
        ShadowToast.reset();
        app.handleOutOfMemory();
        pump();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Out of Memory. Please exit via the back button."));
    }

    /** J79: the app's attribution events (app opened, prefs set) reach the attribution SDK. */
    @Test
    public void attributionEventsReachTheSdk() {
        launch(InitialActivity.class);
        app.saveFavLeague(new AlertPreference(10, true, 60));
        assertEquals(0, new PrefsUploadTask(app).execute2());
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_3.0"))
            events.add(item.msg);
        assertTrue(events.toString(), events.contains("event: app_opened {}"));
        assertTrue(events.toString(), events.contains("event: prefs_set {}"));
    }

    /** An image view as the game list lays one out, loading through the given loader. */
    private NetworkListenableImageView imageView(String url, BatchingImageLoader loader, List<String> events) {
        NetworkListenableImageView view = new NetworkListenableImageView(app);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setSuccessListener(v -> events.add("loaded " + width(v)));
        view.setErrorListener((v, e) -> events.add("error " + e.getClass().getSimpleName()));
        view.setImageUrl(url, loader);
        return view;
    }

    private static Integer width(NetworkListenableImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : null;
    }

    /** J80: a team logo comes through the request queue into its view, then from the cache; a missing image is an error; a banner follows its redirect. */
    @Test
    public void imagesLoadThroughTheQueue() {
        BatchingImageLoader loader = new BatchingImageLoader(app.getVolleyQueue(), new LruBitmapCache(new LruCache<String, Bitmap>(40)));
        String logo = ServerChoice.webUrl + "static/img/teams/100/basketball/nba/101.png";
        List<String> events = new ArrayList<>();
        NetworkListenableImageView first = imageView(logo, loader, events);
        waitFor("the logo", () -> events.size() > 1);
        assertEquals("[loaded null, loaded 100]", events.toString());
        assertEquals(Integer.valueOf(100), width(first));
        events.clear();
        NetworkListenableImageView again = imageView(logo, loader, events);
        assertEquals("[loaded 100]", events.toString());
        assertEquals(Integer.valueOf(100), width(again));
        events.clear();
        imageView(ServerChoice.webUrl + "static/img/teams/100/basketball/nba/101.gif", loader, events);
        waitFor("the error", () -> events.size() > 1);
        assertEquals("[loaded null, error ServerError]", events.toString());

        Bitmap banner = BitmapDownloader.downloadBitmap(ServerChoice.webUrl + "sponsored_league/7/?w=320&h=50&density=1.0");
        assertEquals(320, banner.getWidth());
        assertNull(BitmapDownloader.downloadBitmap(ServerChoice.webUrl + "sponsored_league/99/?w=320&h=50"));
    }

    /** J80: without an answer a request fails; one whose session the server lost signs in again and is sent again. */
    @Test
    public void lostSessionIsReplaced() throws Exception {
        assertEquals(0, new PrefsSyncTask(false, app).execute2());
        String cookie = app.getCookie();
        assertNotNull(cookie);
        server.stop();
        // no answer at all
        assertEquals(-1, new PrefsSyncTask(false, app).execute2());
        assertEquals(cookie, app.getCookie());
        server = new localserver.LocalServer();
        server.start();
        // the restarted server has forgotten the session
        assertEquals(0, new PrefsSyncTask(false, app).execute2());
        assertNotNull(app.getCookie());
        assertFalse(cookie.equals(app.getCookie()));
    }
}
