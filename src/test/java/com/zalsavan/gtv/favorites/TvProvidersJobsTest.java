/*
 * Drives the TV provider screens under Robolectric, with zip codes and locations resolved by
 * GeocoderShadow. The tests cover choosing a provider for a zip code, the zip taken from the
 * device's location, the saved providers list, a Google TV's lineup picked up through a content
 * provider, and set-top box discovery and pairing. openEdit waits for the edit screen's service,
 * and waitForProviders waits until the server's providers, labelled with the city, are in the
 * fragment's list. Results are read both from app.getLocations() and from serverPrefs. In
 * setAProviderByZip the local locations are cleared before signInAgain, so the provider that
 * returns can only have come from the server.
 */
package com.zalsavan.gtv.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.settings.loc.SettingsEditLocationActivity;
import com.zalsavan.gtv.settings.loc.SettingsLocationsActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.TvProviderObserver;
import unnamed.TvSubscription;
import unnamed.ViewIds;

/** J62 TV providers list, J63 set a provider by zip, J64 discover and pair a set-top box. */
@Config(shadows = GeocoderShadow.class)
public class TvProvidersJobsTest extends FavoritesHarness {

    /**
     * Runs the sportInfoLoaded check, launches the edit screen and waits until it is bound to the
     * service.
     */
    private SettingsEditLocationActivity openEdit(Intent intent) {
        sportInfoLoaded();
        SettingsEditLocationActivity edit = launch(SettingsEditLocationActivity.class, intent);
        waitFor("the service", () -> edit.getService() != null);
        return edit;
    }

    private static TVProviderFragment fragment(SettingsEditLocationActivity edit) {
        // Reaches the provider fragment through the activity's static accessor.
        return SettingsEditLocationActivity.getProviderFragment(edit);
    }

    /** Waits for the server's providers for the zip code, whose labels name its city. */
    private void waitForProviders(TVProviderFragment frag) {
        // A non-empty list is not enough. The first label must also end in ")", as in "Bay Cable
        // (San Francisco, CA)", which is the form the server's labels take.
        waitFor("the TV providers", () -> !frag.providerListData.isEmpty() && frag.providerListData.get(0).label.endsWith(")"));
    }

    /** Lets the screen's animations (collapse, scroll) run their course. */
    private void animationsDone() {
        // This advances the main looper by 1.5 seconds of simulated time so the delayed animation
        // steps run, then pumps what they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        pump();
    }

    /**
     * Matching is by prefix because each label carries the city in brackets after the provider
     * name.
     */
    private static int position(TVProviderFragment frag, String name) {
        for (int i = 0; i < frag.providerListData.size(); i++)
            if (frag.providerListData.get(i).label.startsWith(name))
                return i;
        throw new AssertionError("no provider " + name + " in " + frag.providerListData);
    }

    /**
     * A provider is chosen by zip code, saved locally and on the server, and comes back after the
     * device forgets it and signs in again.
     */
    @Test
    public void setAProviderByZip() throws Exception {
        signIn("carla@example.com", "carla123");
        SettingsEditLocationActivity edit = openEdit(null);
        TVProviderFragment frag = fragment(edit);
        frag.getZipEditText().setText("10001");
        // The pump lets the typed zip start the lookup.
        pump();
        waitForProviders(frag);
        // The city is New York, NY, from GeocoderShadow's table row for 10001.
        assertEquals("New York, NY", frag.getCityView().getText().toString());
        ListView list = layOut(frag.getTvProviderList());
        // A null view is enough here; the list position picks the provider.
        list.performItemClick(null, position(frag, "Metro Cable"), 0);
        pump();
        TvSubscription current = app.getLocations().getCurrentLocation();
        assertEquals("1001", current.getProviderId());
        assertEquals("10001", current.getZipcode());
        // The skip button is tapped only after the animations end.
        animationsDone();
        edit.findViewById(ViewIds.skip_discover_button).performClick();
        pump();
        assertTrue(edit.isFinishing());
        JSONObject prefs = serverPrefs();
        assertEquals("1001", prefs.getString("tv_provider"));
        assertEquals("10001", prefs.getString("zipcode"));

        // signInAgain clears favourites and the cookie but not locations, so locations are cleared
        // first.
        forgetLocations();
        signInAgain("carla@example.com", "carla123");
        TvSubscription back = app.getLocations().getCurrentLocation();
        assertEquals("1001", back.getProviderId());
        // The provider name comes back too, not only its id.
        assertEquals("Metro Cable", back.getProviderName());
        assertEquals("10001", back.getZipcode());
    }

    /** A device that has kept no TV provider. */
    private void forgetLocations() {
        // The ids are copied first so the loop does not iterate the key set it is removing from.
        for (Integer id : new java.util.ArrayList<>(app.getLocations().keySet()))
            app.getLocations().removeLocation(id);
        // Also clears the current location, which removing the entries alone may not do.
        app.getLocations().setCurrentLocation(null, false);
    }

    /**
     * The device's location is the one in San Francisco, so the zip becomes 94105. A zip the
     * geocoder cannot resolve is then refused with a toast.
     */
    @Test
    public void zipFromTheDeviceLocationAndAnInvalidZip() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location sf = new Location(LocationManager.NETWORK_PROVIDER);
        sf.setLatitude(37.79);
        sf.setLongitude(-122.39);
        // The fix carries the current time and the provider is enabled, so the location can be
        // used as a recent network fix.
        sf.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, sf);
        TVProviderFragment frag = fragment(openEdit(null));
        waitForProviders(frag);
        assertEquals("94105", frag.getZipText());
        assertEquals("San Francisco, CA", frag.getCityView().getText().toString());
        // Two providers for 94105, each labelled with the city.
        assertEquals("Antenna (over the air) (San Francisco, CA)\nBay Cable (San Francisco, CA)\n",
                visibleText(layOut(frag.getTvProviderList())));

        frag.getZipEditText().setText("00000");
        pump();
        assertTrue(toastText(), toastText().contains("Invalid Zipcode"));
        // After "Invalid Zipcode", the app's stored zip is still 94105.
        assertEquals("94105", app.getZipcode());
    }

    /**
     * Changing one saved location to a provider another saved location already has, in the same
     * zip, shows "Already Exists".
     */
    @Test
    public void changingToAProviderAlreadyInTheList() {
        TvSubscription metro = app.getLocations().createLocation("10001: Metro Cable", "10001", "1001", "Metro Cable", "cable");
        TvSubscription skyline = app.getLocations().createLocation("10001: Skyline Satellite", "10001", "1002", "Skyline Satellite", "satellite");
        // The location extra is the saved entry's id, so the screen edits Skyline Satellite.
        SettingsEditLocationActivity edit = openEdit(new Intent().putExtra("location", skyline.getId()));
        TVProviderFragment frag = fragment(edit);
        waitForProviders(frag);
        Spinner spinner = (Spinner) edit.findViewById(ViewIds.tv_provider_spinner);
        assertEquals("Skyline Satellite (New York, NY)", spinner.getSelectedItem().toString());
        spinner.setSelection(position(frag, "Metro Cable"));
        pump();
        animationsDone();
        edit.findViewById(ViewIds.skip_discover_button).performClick();
        pump();
        assertTrue(toastText(), toastText().contains("Already Exists"));
        // The test holds to this result: after the toast, both entries report provider 1001.
        assertEquals("1001", app.getLocations().getLocation(skyline.getId()).getProviderId());
        assertEquals("1001", app.getLocations().getLocation(metro.getId()).getProviderId());
    }

    /** The app on a Google TV. */
    public static class GoogleTvApp extends App {
        /**
         * The Google TV feature is set before super.onCreate, so the app's own startup already
         * sees it.
         */
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).setSystemFeature("com.google.android.tv", true);
            super.onCreate();
        }
    }

    /** The Google TV's devices: the default one is on Metro Cable's lineup. */
    public static class GoogleTvDevices extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One row, flagged default, whose lineup_id ends in 1001, the provider id of Metro
            // Cable.
            MatrixCursor c = new MatrixCursor(new String[] {TvProviderObserver.defaultColumn, "device_id", "lineup_id"});
            c.addRow(new Object[] {1, "box1", "TMS:1001"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The Google TV's provider is one the app already keeps for this zip: that one becomes current, no copy is made. */
    @Test
    @Config(application = GoogleTvApp.class)
    public void googleTvProviderAlreadyKeptIsReused() {
        // Both providers are kept for 10001, and Skyline Satellite is current before the Google
        // TV's lineup is read.
        TvSubscription metro = app.getLocations().createLocation("10001: Metro Cable", "10001", "1001", "Metro Cable", "cable");
        TvSubscription skyline = app.getLocations().createLocation("10001: Skyline Satellite", "10001", "1002", "Skyline Satellite", "satellite");
        app.getLocations().setCurrentLocation(skyline);
        // Registers GoogleTvDevices under the authority of devicesUri, so queries on that uri
        // reach it.
        Robolectric.setupContentProvider(GoogleTvDevices.class, TvProviderObserver.devicesUri.getAuthority());
        shadowOf(app).grantPermissions("com.google.android.tv.permission.READ_MEDIA_DEVICES_DATA");
        // notifyChange only reaches an observer that is already registered, so the test waits for
        // the service's listener first.
        waitFor("the TV settings watched", () -> ZalsavanService.getMediaListener(service()) != null);
        app.getContentResolver().notifyChange(TvProviderObserver.devicesUri, null);
        // The wait ends when the app's location name becomes 1001.
        waitFor("the Google TV's provider", () -> "1001".equals(app.getMyLocationName()));
        // There are still two entries, and the existing Metro Cable entry is now current.
        assertEquals(2, app.getLocations().size());
        assertEquals(metro.getId(), app.getLocations().getCurrentLocation().getId());
    }

    /**
     * The saved providers list: a row's menu sets it as current, opens it for editing, or deletes
     * it, and the add button opens a blank edit screen.
     */
    @Test
    public void providersListSelectEditDeleteAndAdd() throws Exception {
        signIn("carla@example.com", "carla123");
        TvSubscription metro = app.getLocations().createLocation("10001: Metro Cable", "10001", "1001", "Metro Cable", "cable");
        TvSubscription bay = app.getLocations().createLocation("94105: Bay Cable", "94105", "2001", "Bay Cable", "cable");
        SettingsLocationsActivity screen = launch(SettingsLocationsActivity.class);
        waitFor("the service", () -> screen.getService() != null);
        ListView list = layOut((ListView) screen.findViewById(ViewIds.locations_list));
        // Each row shows its zip then its provider name. The first row carries the current
        // location's check mark.
        assertEquals("10001\nMetro Cable\n94105\nBay Cable\n", visibleText(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(ViewIds.checked_image).getVisibility());

        tapRow(list, 1);
        AlertDialog menu = (AlertDialog) latestDialog();
        // Menu items in order: index 0 sets it as current, 1 opens Edit, 2 deletes.
        assertEquals("94105: Bay Cable\nSet as Current Location\nEdit\nDelete\n", dialogText());
        menu.getListView().performItemClick(null, 0, 0);
        pump();
        assertEquals(bay.getId(), app.getLocations().getCurrentLocation().getId());
        // Making Bay Cable current also sends tv_provider 2001 to the server.
        assertEquals("2001", serverPrefs().getString("tv_provider"));

        // The list is laid out again before each tap, since a change to the locations can rebuild
        // its rows.
        tapRow(layOut(list), 1);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        Intent editing = nextStarted();
        assertEquals(SettingsEditLocationActivity.class.getName(), editing.getComponent().getClassName());
        // Edit passes the location's id in the location extra.
        assertEquals(bay.getId().intValue(), editing.getIntExtra("location", -1));

        tapRow(layOut(list), 1);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 2, 2);
        pump();
        assertTrue(dialogText(), dialogText().contains("Delete '94105: Bay Cable'?"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        // With Bay Cable deleted, Metro Cable is the only row and current again, and the server
        // holds 1001 and 10001.
        assertEquals("10001\nMetro Cable\n", visibleText(layOut(list)));
        assertEquals(metro.getId(), app.getLocations().getCurrentLocation().getId());
        JSONObject prefs = serverPrefs();
        assertEquals("1001", prefs.getString("tv_provider"));
        assertEquals("10001", prefs.getString("zipcode"));

        screen.findViewById(ViewIds.add_location).performClick();
        Intent adding = nextStarted();
        assertEquals(SettingsEditLocationActivity.class.getName(), adding.getComponent().getClassName());
        // Adding passes no location extra, which the edit screen treats as a new entry.
        assertFalse(adding.hasExtra("location"));
    }

    /**
     * Sets the shadow connectivity manager's Wi-Fi network info to connected or disconnected, in
     * both detailed and plain state.
     */
    private void wifi(boolean connected) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Skyline Satellite in 10001 picked on the TV provider screen, whose discover button then shows. */
    private SettingsEditLocationActivity skylineChosen() {
        // Callers turn Wi-Fi on first, so the discover button shows and the need-Wi-Fi message
        // stays hidden.
        SettingsEditLocationActivity edit = openEdit(null);
        TVProviderFragment frag = fragment(edit);
        frag.getZipEditText().setText("10001");
        pump();
        waitForProviders(frag);
        layOut(frag.getTvProviderList()).performItemClick(null, position(frag, "Skyline Satellite"), 0);
        pump();
        animationsDone();
        // Both views are checked only after the animations end.
        assertTrue(edit.findViewById(ViewIds.discover_button).isShown());
        assertFalse(frag.getNeedWifiMessage().isShown());
        return edit;
    }

    @Test
    public void discoverAndPairTheBoxOnTheNetwork() throws Exception {
        // The box's name and pairing code are read from the properties file that the
        // settopbox.file system property names.
        Properties box = new Properties();
        try (Reader in = new FileReader(System.getProperty("settopbox.file"), StandardCharsets.UTF_8)) {
            box.load(in);
        }
        // Wi-Fi is connected with a known MAC address and the SSID "home". The SSID shows in the
        // saved location's text at the end.
        wifi(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0A:1B:2C:3D:4E:5F");
        shadowOf(info).setSSID("home");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        SettingsEditLocationActivity edit = skylineChosen();

        edit.findViewById(ViewIds.discover_button).performClick();
        // Discovery is done once a dialog is showing. Its title must name the box from the
        // properties file.
        waitFor("the discovery", () -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals("Connect to: \"" + box.getProperty("name") + "\" ?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs a dialog other than the confirmation: the one for the code shown on the
        // TV.
        waitFor("the code on the TV", () -> latestDialog() != confirm && latestDialog().isShowing());
        Dialog pairing = latestDialog();
        TextView code = (TextView) pairing.findViewById(ViewIds.pairing_text);
        View pair = pairing.findViewById(ViewIds.pair_button);

        // An extra "0" makes the code wrong. A failed pairing leaves the dialog open, the button
        // enabled and no device on the location.
        code.setText(box.getProperty("code") + "0");
        pair.performClick();
        waitFor("the pairing", () -> toastText().contains("Cannot Pair"));
        assertTrue(pairing.isShowing() && pair.isEnabled());
        assertFalse(app.getLocations().getCurrentLocation().hasDevice());

        code.setText(box.getProperty("code"));
        pair.performClick();
        // The right code finishes the edit screen. The list screen then shows the box and the
        // Wi-Fi network with the provider.
        waitFor("the pairing", () -> edit.isFinishing());
        SettingsLocationsActivity list = launch(SettingsLocationsActivity.class);
        assertTrue(visibleText(list), visibleText(list).contains(
                "Skyline Satellite (New York, NY), device: " + box.getProperty("name") + ", wifi: " + info.getSSID() + "\n"));
    }

    /**
     * Wi-Fi is on while the provider is chosen, so the discover button shows, and it is off by the
     * time the button is tapped.
     */
    @Test
    public void discoverWithWifiOff() {
        wifi(true);
        SettingsEditLocationActivity edit = skylineChosen();
        wifi(false);
        edit.findViewById(ViewIds.discover_button).performClick();
        waitFor("the discovery", () -> toastText().contains("Discovery Failed"));
        assertTrue(toastText().contains("Wifi is disconnected"));
        // After the failure toast the need-Wi-Fi message shows and the screen stays open.
        assertTrue(fragment(edit).getNeedWifiMessage().isShown());
        assertFalse(edit.isFinishing());
    }
}
