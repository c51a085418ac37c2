/*
 * Tests the game page's rows and links for watching a game elsewhere by tapping what a user would
 * tap and reading the intent, toast or dialog that results. Rows are found by their text through
 * tapRow, which climbs to the list row and taps its first visible view with a click listener; web
 * links are found by the end of their image address through tapLink. installSling adds or removes
 * an activity with an spm-scheme filter in the shadow package manager, so the page is checked both
 * with the app present and after it is gone. browsed reads the next started intent and requires it
 * to be a VIEW intent.
 */
package com.zalsavan.gtv.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.StringResources;
import unnamed.ViewIds;

/** J18: the game page's other ways to watch: web links, the Sling app, a nearby sports bar, TV listings. */
public class OtherWaysToWatchTest extends GamePageHarness {
    private static final ComponentName SLING = new ComponentName("com.sling.slingPlayer", "com.sling.slingPlayer.Player");

    @Test
    public void watchOnlineListenAndSling() throws Exception {
        app.getLocations().createLocation("Home", "10001", "1001", "Metro Cable", "cable");
        installSling(true);
        GamePageActivity page = openGame(5002); // live, on SN2: 207 on Metro Cable

        // the links show as the server's images
        tapLink(page, "watch_online");
        assertEquals("http://api.dev.example/game/5002/watch_online/", browsed());
        tapLink(page, "listen");
        assertEquals("http://api.dev.example/game/5002/listen/", browsed());
        tapLink(page, "game_tracker");
        assertEquals("http://api.dev.example/game/5002/game_tracker/", browsed());

        tapRow(page, "Watch on Sling");
        Intent sling = nextStarted();
        assertEquals("spm://com.sling.slingPlayer", sling.getDataString());
        // The channel for the game's network on the saved provider, 207, travels in EXTRA_TEXT of
        // an intent addressed by the spm scheme.
        assertEquals("207", sling.getStringExtra(Intent.EXTRA_TEXT));

        // the app was removed since the page was drawn
        installSling(false);
        // Nothing resolves the intent now, so the page shows a toast instead, and the null check
        // proves no intent went out.
        tapRow(page, "Watch on Sling");
        assertEquals("Cannot find Sling app\n", toastText());
        assertEquals(null, nextStarted());
    }

    @Test
    public void nearbySportsBarAfterLocationPermission() {
        // The location's zip 10001 is what the bar search uses while the device has no location
        // fix.
        app.getLocations().createLocation("Home", "10001", "1001", "Metro Cable", "cable");
        GamePageActivity page = openGame(5001);

        // declined: the page says how to turn location on
        tapRow(page, "Watch Nearby");
        // Without the permission the first tap only requests coarse location; nothing is searched
        // until the result comes back.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the prompt's intent so the null check after the denial sees only what the page
        // itself starts.
        nextStarted(); // the system's permission prompt
        // The result is handed in directly; a denial gives an error dialog and no browser intent.
        page.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog declined = (AlertDialog) latestDialog();
        assertEquals("Zalsavan Error", shadowOf(declined).getTitle().toString());
        assertTrue(shadowOf(declined).getMessage().toString().startsWith("You have declined location services"));
        assertEquals(null, nextStarted());

        // granted, no fix yet: bars near the provider's zip
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tapRow(page, "Watch Nearby");
        // No last known location, so the query uses the provider zip with + for spaces:
        // sports+bar+10001.
        assertEquals("http://maps.google.com/?q=sports+bar+10001", browsed());

        // with a network fix: bars near it
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        tapRow(page, "Watch Nearby");
        // A network fix switches the query to the near= form with six decimals, 40.75 becoming
        // 40.750000.
        assertEquals("http://maps.google.com/?q=sports+bar&near=40.750000,-73.990000", browsed());
    }

    /** Where the device writes decimal commas, the bar search still gets the fix with decimal dots. */
    @Test
    public void nearbySportsBarFixUsesDecimalDotsInAnyLocale() {
        app.getLocations().createLocation("Home", "10001", "1001", "Metro Cable", "cable");
        GamePageActivity page = openGame(5001);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Locale before = Locale.getDefault();
        // GERMANY writes decimals with commas, so a locale-dependent format would give 40,750000
        // in the address; the finally restores the default for the tests that follow in the same
        // JVM.
        Locale.setDefault(Locale.GERMANY);
        try {
            tapRow(page, "Watch Nearby");
            assertEquals("http://maps.google.com/?q=sports+bar&near=40.750000,-73.990000", browsed());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void fullTvScheduleOnTheHomeNetwork() throws Exception {
        homeWifiWithBox();
        GamePageActivity page = openGame(5001); // on SN1 and BCN at once: only the link to the listings shows
        WebView schedule = (WebView) page.findViewById(ViewIds.sched);
        assertEquals(View.GONE, schedule.getVisibility());

        // "See all" reveals the schedule in place and takes its own link away; the HTML must hold
        // both networks with their channels 206 and 9.
        click(page, "See all");
        assertEquals(View.VISIBLE, schedule.getVisibility());
        String html = shadowOf(schedule).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("SN1") && html.contains("206") && html.contains("BCN") && html.contains("9"));
        assertEquals(null, find(page.getWindow().getDecorView(), "See all"));
    }

    /** On a phone-size TV device the TV listings row opens the game's listings. */
    @Test
    @Config(qualifiers = "normal-notouch")
    public void tvListingsOnATvDevice() {
        app.getLocations().createLocation("Home", "10001", "1001", "Metro Cable", "cable");
        GamePageActivity page = openGame(5001);
        tapRow(page, "See full TV schedule");
        Intent listings = nextStarted();
        assertNotNull("nothing opened", listings);
        assertEquals(app.getString(StringResources.tv_schedule), listings.getStringExtra("title"));
        // On this configuration the listings arrive in the started intent's "title" and "msg"
        // extras; only SN1's presence in the message is checked.
        assertTrue(listings.getStringExtra("msg"), listings.getStringExtra("msg").contains("SN1"));
    }

    /** Taps the row under the section title (or with the label), whichever of its parts takes the tap. */
    private void tapRow(GamePageActivity page, String title) {
        // The found text is only a starting point: the climb below reaches the child directly
        // under the ListView, the whole row, since the listener may sit on the row or on any part
        // of it.
        View v = find(page.getWindow().getDecorView(), title);
        assertNotNull(title + " in " + visibleText(page), v);
        while (!(v.getParent() instanceof ListView))
            v = (View) v.getParent();
        // Searches down from the row, so a row whose container and an inner view both listen gets
        // the container's click.
        View target = clickable(v);
        assertNotNull("nothing to tap in " + title, target);
        target.performClick();
        // Runs what the click posted before the caller reads intents, toasts or dialogs.
        pump();
    }

    /**
     * Depth-first: a hidden view prunes its whole subtree, a visible view with a click listener
     * wins before its children, and children are tried in index order; null when none qualifies.
     */
    private static View clickable(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v.hasOnClickListeners())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null)
                    return c;
            }
        return null;
    }

    /** Taps the link whose image the server serves for that kind of link. */
    private void tapLink(GamePageActivity page, String kind) {
        // The server's image addresses end in /<kind>.png, e.g. /watch_online.png, which is how
        // the three link kinds are told apart.
        NetworkListenableImageView image = image(page.getWindow().getDecorView(), "/" + kind + ".png");
        assertNotNull(kind + " link", image);
        image.performClick();
        pump();
    }

    /**
     * Same visibility-pruned, depth-first search as clickable, matching on the image URL's ending;
     * a view whose URL is still null does not match.
     */
    private static NetworkListenableImageView image(View v, String urlEnd) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof NetworkListenableImageView && ((NetworkListenableImageView) v).getUrl() != null
                && ((NetworkListenableImageView) v).getUrl().endsWith(urlEnd))
            return (NetworkListenableImageView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NetworkListenableImageView c = image(((ViewGroup) v).getChildAt(i), urlEnd);
                if (c != null)
                    return c;
            }
        return null;
    }

    /** The address of the browser intent the page started last. */
    private String browsed() {
        // Fails with "nothing opened" rather than returning null, so a missing launch shows as an
        // assertion message.
        Intent view = nextStarted();
        assertNotNull("nothing opened", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private void installSling(boolean installed) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        if (installed) {
            pm.addActivityIfNotPresent(SLING);
            IntentFilter spm = new IntentFilter(Intent.ACTION_VIEW);
            spm.addCategory(Intent.CATEGORY_DEFAULT);
            spm.addDataScheme("spm");
            pm.addIntentFilterForActivity(SLING, spm);
        } else {
            pm.removeActivity(SLING);
        }
    }
}
