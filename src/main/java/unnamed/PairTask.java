/*
 * Completes pairing with a discovered TV device and saves the device into a stored location.
 * onPreExecute captures the logger and files directory on the UI thread. pairInBackground sends
 * the PIN through TVDeviceManager when the device still needs pairing, then attaches the Wi-Fi
 * details. onPairResult maps the returned code to a message or a follow-up step. The Integer
 * result is 0 for success, -1 for a local failure, and any other value is the device's own failure
 * code.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.Button;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.Locations;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.tv.TVDeviceManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

class PairTask extends AsyncTask<Void, Void, Integer> {
  private final TvDevice device;
  private final Locations locations;
  private final WeakReference<AbstractActivity> activityRef;
  private final String pin;
  private Logger logger;
  private final int locationId;

  /**
   * Set only by onPreExecute and read in pairInBackground.
   */
  private File filesDir;
  private String errorMessage;

  @Override
  protected Integer doInBackground(Void... unused) {
    return pairInBackground(unused);
  }

  @Override
  protected void onPostExecute(Integer pairResult) {
    onPairResult(pairResult);
  }

  PairTask(AbstractActivity activity, TvDevice tvDevice, Locations locs, String pin, int locId) {
    activityRef = new WeakReference<>(activity);
    device = tvDevice;
    locations = locs;
    this.pin = pin;
    locationId = locId;
  }

  @Override
  protected void onPreExecute() {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    activity.updateProgress(true);
    logger = activity.getLogger();
    filesDir = activity.getFilesDir();
  }

  protected Integer pairInBackground(Void... unused) {
    AbstractActivity act = activityRef.get();
    if (act == null || act.isDestroyed()) {
      return -1; // failure
    }
    try {
      WifiManager wifimanager = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiinfo = wifimanager.getConnectionInfo();
      if (wifiinfo == null) {
        errorMessage = "Wifi info unavailable";
        return -1; // failure
      }
      String wifiSsid = wifiinfo.getSSID();
      Logger logger = act.getLogger();

      String rawMac = wifiinfo.getMacAddress();
      // Lowercases the address and strips separators; for example, "AA:BB:CC:DD:EE:FF" becomes
      // "aabbccddeeff".
      String formattedMac = rawMac.toLowerCase().replace("-", "").replace(":", "");

      // Only a device still marked as pairing goes through finishPairing; any other device is
      // saved as it is.
      if (device.isPairing()) {
        TVDeviceManager tvDeviceManager = new TVDeviceManager(filesDir, logger, ServerChoice.getWebHost());

        if (!tvDeviceManager.loadLibraries()) {
          if (tvDeviceManager.getFreeSpaceKb() < 100) {
            errorMessage = "Internal storage is full; please reduce stored apps/files";
          } else {
            errorMessage = "Cannot connect remote control. Please try again later.";
          }
          return -1; // failure
        }

        // The PIN is added and the previous "code" entry dropped before the device JSON is sent.
        device.getJson().put("pin", pin);
        device.getJson().remove("code");
        String deviceJSONString = device.toJsonString();
        logger.info("calling finishPair: " + deviceJSONString);
        String result = tvDeviceManager.finishPairing(deviceJSONString);
        JSONObject resultJSON = new JSONObject(result);
        JsonModel resultModel = new JsonModel(resultJSON);
        int resultCode = resultModel.getInt2("code");
        // Reply code 1 means the device paired. Any other code is returned to onPairResult, except
        // 0, which becomes -1 so it is not read as success.
        if (resultCode != 1) {
          errorMessage = resultModel.getString2("message");
          logger.info("failed finishPair: " + result);
          return resultCode != 0 ? resultCode : -1;
        }
        // Merges the reply fields into the device before it is stored below.
        device.mergeFrom(resultModel);
      }

      TvSubscription loc = locations.getLocation(locationId);
      // If the location no longer exists, nothing is saved, yet the task still reports success.
      if (loc != null) {
        device.getJson().put("wifi", wifiSsid);
        device.getJson().put("mac", formattedMac);
        loc.setDevice(device);
        locations.putLocation(loc);
      }
      return 0; // success
    } catch (Throwable e) {
      // Uses the logger field from onPreExecute, because the local logger is scoped to the try
      // block.
      logger.log(Level.SEVERE, "problem: ", e);
      errorMessage = e.toString();
    }
    return -1; // failure
  }

  protected void onPairResult(Integer result) {
    final AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    try {
      activity.updateProgress(false);
      Dialog dialog = activity.getDialog();
      // Codes 36, 15 and 17 are device replies with their own messages. Each hides the keyboard
      // and closes the activity's current dialog; 15 shows its status only when the activity is
      // visible.
      if (result == 36) {
        activity.showMessage("Pairing code timed out", "Please try again");
        activity.setKeyboardVisible(false);
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }

      } else if (result == 15) {
        if (activity.isVisibleOnScreen()) {
          activity.showStatusRes("TV is too busy", StringResources.pls_try_again_later);
        }
        activity.setKeyboardVisible(false);
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }

      } else if (result == 17) {
        activity.showMessage("TV in standby", "Please turn on your receiver");
        activity.setKeyboardVisible(false);
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }

      } else if (result != 0) {
        activity.showMessage("Cannot Pair", errorMessage);
        if (dialog != null && dialog.isShowing()) {
          Button pair = (Button) dialog.findViewById(ViewIds.pair_button);
          pair.setEnabled(true);
        }

      } else {
        // The cast assumes the activity implements ProviderView; if it does not, the
        // ClassCastException is caught and logged.
        activity.getApp().trackEventWithValue("miscellaneous", "tv_device_paired", device.getModel(), 0L);
        ((ProviderView) activity).isServiceRequested();
      }
    } catch (Throwable e) {
      logger.log(Level.SEVERE, "problem: ", e);
    }
  }
}
