/*
 * Attaches a TV device to a saved location in the background. For a device that needs no pairing,
 * it only adds the phone's Wi-Fi SSID and MAC to the device's JSON. For a pairing device, it also
 * fills in client details, loads the TVDeviceManager libraries and calls startPairing, then merges
 * the reply into the request. onPaired then shows the pairing dialog, or stores the device on its
 * location and finishes the activity, or shows errorMessage. The background step relies on logger
 * and filesDir, which only onPreExecute sets.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.loc.SettingsEditLocationActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.tv.TVDeviceManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

class TvPairingTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Both the activity and the fragment are held weakly. onPaired does nothing if either one is
     * gone, so no dialog or save happens after the screen has been closed.
     */
    private final WeakReference<AbstractActivity> activityRef;
    private final TvDevice pairingRequest;
    private final int locationId;
    private final WeakReference<TVProviderFragment> fragmentRef;

    /**
     * Written on the background thread and read by onPaired on the UI thread. It is set on every
     * -1 path except the one where the activity is already gone.
     */
    private String errorMessage;
    private Logger logger;
    /**
     * Captured from the activity in onPreExecute. Both stay null if the activity was missing or
     * destroyed at that point.
     */
    private File filesDir;

    TvPairingTask(final AbstractActivity activity, final TvDevice pairingRequest, final int locationId, final TVProviderFragment fragment) {
        this.activityRef = new WeakReference<>(activity);
        this.pairingRequest = pairingRequest;
        this.locationId = locationId;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return pairInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onPaired(result);
    }

    @Override
    protected void onPreExecute() {
        final AbstractActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        activity.updateProgress(true);
        logger = activity.getLogger();
        filesDir = activity.getFilesDir();
    }

    protected Integer pairInBackground(Void... params) {
        // The result is 0 on success and -1 on any failure, and onPaired tests only whether it is
        // negative.
        int result = 0;
        final AbstractActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return -1;
        }
        try {
            // Devices without pairing only need the Wi-Fi SSID and MAC added to their JSON. This
            // path does not check isNetworkConnected.
            if (!this.pairingRequest.isPairing()) {
                try {
                    String bssid = null;
                    String ssid = null;

                    // get wifi info
                    final WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                    final WifiInfo info = wifiManager.getConnectionInfo();
                    // Without connection info, the task fails before the device JSON is touched.
                    if (info == null) {
                        errorMessage = "Wifi info unavailable";
                        return -1;
                    }
                    else {
                        ssid = info.getSSID();
                        final String mac = info.getMacAddress();
                        // The MAC is reduced to lowercase digits with no separators, so
                        // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
                        bssid = mac.toLowerCase().replace("-", "").replace(":", "");
                    }
                    @SuppressWarnings("null")
                    final JSONObject json = this.pairingRequest.getJson();
                    json.put("wifi", ssid);
                    json.put("mac", bssid);
                }
                catch (final Throwable t) {
                    // This inner catch handles failures on the non-pairing path, and the outer
                    // catch handles the pairing path. Both record t.toString() as the message.
                    this.logger.log(Level.SEVERE, "problem: ", t);
                    errorMessage = t.toString();
                    return -1;
                }
            }
            else {
                // get wifi info
                String bssid = null;
                String ssid = null;
                final WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                final WifiInfo info = wifiManager.getConnectionInfo();
                // Unlike the non-pairing path, pairing also requires isNetworkConnected to be
                // true.
                if (info == null || !activity.isNetworkConnected()) {
                    result = -1;
                    errorMessage = "Wifi connection required";
                    return result;
                }

                ssid = info.getSSID();
                final String mac = info.getMacAddress();
                // Uses the same normalisation as the non-pairing path. This value is also fed into
                // the receiver tag below.
                bssid = mac.toLowerCase().replace("-", "").replace(":", "");

                final String client_type = Build.BRAND + "/" + Build.MODEL;
                String client_name = activity.getApp().getDeviceName();
                // The client name falls back through device name, screen name, nickname, account
                // name and finally Build.MODEL, and the first non-empty one wins. If any of these
                // getters returns null, length() throws and the outer catch returns -1.
                if (client_name.length() == 0) {
                    client_name = activity.getApp().getScreenName();
                }
                if (client_name.length() == 0) {
                    client_name = activity.getApp().getNickname();
                }
                if (client_name.length() == 0) {
                    client_name = activity.getApp().getAccountName();
                }
                if (client_name.length() == 0) {
                    client_name = Build.MODEL;
                }

                // Built from the filesDir and logger captured in onPreExecute.
                final TVDeviceManager manager = new TVDeviceManager(filesDir, this.logger, ServerChoice.getWebHost());

                final boolean lib = manager.loadLibraries();
                if (!lib) {
                    // When the libraries fail to load, less than 100 KB of free space selects the
                    // storage-full message. Any other amount gives the generic retry message.
                    if (manager.getFreeSpaceKb() < 100) {
                        errorMessage = "Internal storage is full; please reduce stored apps/files";
                    }
                    else {
                        errorMessage = "Cannot connect remote control. Please try again later.";
                    }
                    return -1;
                }
                else {
                    @SuppressWarnings("null")
                    final JSONObject json = this.pairingRequest.getJson();
                    json.put("mac_address", bssid);
                    json.put("client_name", client_name);
                    json.put("client_type", client_type);
                    json.put("filepath", manager.getCertsDirectory());
                    json.put("receiver", SettingsEditLocationActivity.tagWithPrefix(bssid));

                    // The request is serialised only after the five fields above are added, so
                    // startPairing receives them.
                    String startPair = this.pairingRequest.toJsonString();
                    this.logger.info("calling startPair with: " + startPair);
                    startPair = manager.startPairing(startPair);
                    final JsonModel pairOut = new JsonModel(new JSONObject(startPair));
                    // startPairing returns a JSON string. A "code" of 1 means success, and any
                    // other code fails with the reply's "message" as the error. A reply that is
                    // not valid JSON throws and ends in the outer catch.
                    if (pairOut.getInt2("code") == 1) {
                        result = 0;
                        
                        // On success, the reply is merged into the request and the SSID is then
                        // stored under "wifi", matching the key the non-pairing path uses.
                        this.pairingRequest.mergeFrom(pairOut);
                        @SuppressWarnings("null")
                        final JSONObject json2 = this.pairingRequest.getJson();
                        json2.put("wifi", ssid);
                    }
                    else {
                        this.logger.info("failed startPair: " + startPair);
                        errorMessage = pairOut.getString2("message");
                        return -1;
                    }
                }
            }
        }
        catch (final Throwable t) {
            this.logger.log(Level.SEVERE, "problem: ", t);
            errorMessage = t.toString();
            return -1;
        }
        return result;
    }

    /**
     * If the activity or fragment is gone, this returns before updateProgress(false), so nothing
     * touches a closed screen.
     */
    protected void onPaired(Integer result) {
        final AbstractActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        final TVProviderFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }

        try {
            activity.updateProgress(false);

            if (result < 0) {
                activity.showMessage("Cannot Attach", errorMessage);
            }
            else {
                // A successful pairing request only opens the fragment's dialog with the updated
                // request; no location is saved here. A device that needs no pairing is saved
                // straight onto the location with id locationId.
                if (this.pairingRequest.isPairing()) {
                    fragment.showPairingDialog(this.pairingRequest);
                }
                else {
                    final TvSubscription location = activity.getApp().getLocations().getLocation(this.locationId);
                    if (location != null) {
                        location.setDevice(this.pairingRequest);
                        activity.getApp().getLocations().saveLocation(location);

                        activity.finish();
                    }
                    else {
                        // A missing location leaves the activity open and shows the id in the
                        // message.
                        activity.showMessage("Cannot Save", "Location for id: " + this.locationId + " not found; please try again later");
                    }
                }
            }
        }
        catch (final Throwable t) {
            this.logger.log(Level.SEVERE, "problem: ", t);
        }
    }
}
