/*
 * Runs TV device discovery for one saved location off the UI thread and reports the outcome to a
 * TVProviderFragment and its activity. onPreExecute turns on the progress indicators.
 * discoverDevices loads the device-manager libraries and parses the JSON discovery reply into
 * TvDevice objects. showResults then branches on the returned list, which has three meanings: null
 * for failure, with the reason in statusMessage; an empty list when no devices were found; and a
 * non-empty list of devices to offer. The activity, subscription and fragment are held through
 * weak references, so each phase returns quietly once they are gone.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.tv.TVDeviceManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class DeviceDiscoveryTask extends AsyncTask<Void, Void, List<TvDevice>> {
  private final WeakReference<AbstractActivity> activityRef;
  /**
   * The subscription may be collected; locationId lets discoverDevices look it up again from the
   * app's Locations.
   */
  private final WeakReference<TvSubscription> locationRef;
  private final WeakReference<TVProviderFragment> fragmentRef;
  private final int locationId;

  /**
   * Written on the background thread and read in showResults. It is also compared literally with
   * the Wi-Fi text there, so the string set in discoverDevices must stay identical to the one
   * checked in showResults.
   */
  private String statusMessage;

  @Override
  protected List<TvDevice> doInBackground(Void... unused) {
    return discoverDevices(unused);
  }

  @Override
  protected void onPostExecute(List<TvDevice> tvDevices) {
    showResults(tvDevices);
  }

  DeviceDiscoveryTask(AbstractActivity activity, int locationId, TvSubscription location,
      TVProviderFragment frag) {
    activityRef = new WeakReference<>(activity);
    this.locationId = locationId;
    locationRef = new WeakReference<>(location);
    fragmentRef = new WeakReference<>(frag);
  }

  /**
   * Progress is shown only when both the activity and the fragment are still alive.
   */
  @Override
  protected void onPreExecute() {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    TVProviderFragment frag = fragmentRef.get();
    if (frag == null) {
      return;
    }
    try {
      activity.updateProgress(true);
      frag.showDiscoveryInProgress(true);
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
  }

  /**
   * Returns null when the activity is gone, the network is down, the location or its type is
   * missing, the libraries fail to load, discovery returns nothing, the reply carries any other
   * code, or anything throws; only codes 1 and 63 produce a list.
   */
  protected List<TvDevice> discoverDevices(Void... unused) {
    List<TvDevice> result = null;

    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return result;
    }

    Logger logger = activity.getLogger();
    try {
      if (activity.isNetworkConnected()) {
        File libDir = activity.getFilesDir();
        TvSubscription loc = locationRef.get();
        if (loc == null) {
          // fall back to looking the location up by its id
          loc = activity.getApp().getLocations().getLocation(locationId);
        }
        if (loc == null) {
          statusMessage= "Cannot get location for id: " + locationId;
          logger.severe(statusMessage);
        } else {
          String type = loc.getCtvType();
          // An empty type is treated like null, because discovery asks for devices of this type.
          if (type == null || type.length() == 0) {
            statusMessage= "Location lacks type";
          } else {
            TVDeviceManager tvDeviceManager =
                new TVDeviceManager(libDir, logger, ServerChoice.getWebHost());

            if (!tvDeviceManager.loadLibraries(true)) {
              // With less than 100 KB free, the load failure is reported as full storage rather
              // than as a connection problem.
              if (tvDeviceManager.getFreeSpaceKb() < 100) {
                statusMessage = "Internal storage is full; please reduce stored apps/files";
              } else {
                statusMessage = "Cannot connect remote control. Please try again later.";
              }
            } else {
              logger.info("discovering devices of type: " + type);
              String discoveryResponse = tvDeviceManager.discoverDevices(type);
              if (discoveryResponse == null) {
                statusMessage = "Cannot discover devices";
              } else {
                JSONObject discoveryJSON = new JSONObject(discoveryResponse);
                JsonModel discoveryJSONModel = new JsonModel(discoveryJSON);
                // Created before the switch so that code 63 yields an empty, non-null list, which
                // showResults turns into the not-found dialog.
                result = new ArrayList<>();

                switch (discoveryJSONModel.getInt2("code")) {
                  case 1:
                    JSONArray tvDevices = discoveryJSONModel.getJsonArray("dev_list");
                    for (int i = 0; i < tvDevices.length(); i++) {
                      result.add(new TvDevice(tvDevices.getJSONObject(i)));
                    }
                    break;

                  case 63:
                    // leaves an empty result
                    break;

                  // Any other code is a failure. The reply's message is preferred, otherwise the
                  // code is shown; for example, code 7 with no message gives "Internal error code:
                  // 7".
                  default:
                    statusMessage = discoveryJSONModel.getString2("message");
                    if (statusMessage == null || statusMessage.length() == 0) {
                      statusMessage = "Internal error code: " + discoveryJSONModel.getInt2("code");
                    }
                    result = null;
                    break;
                }
              }
            }
          }
        }
      } else {
        statusMessage = "Wifi is disconnected";
      }
    } catch (Throwable e) {
      logger.log(Level.SEVERE, "problem: ", e);
      result = null;
    }
    return result;
  }

  /**
   * Runs on the UI thread. It turns progress off first, then picks one of three branches by
   * whether the result is null, non-empty or empty.
   */
  protected void showResults(List<TvDevice> tvDevices) {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    TVProviderFragment frag = fragmentRef.get();
    if (frag == null) {
      return;
    }
    try {
      activity.updateProgress(false);
      frag.showDiscoveryInProgress(false);
      if (tvDevices == null) {
        // The Wi-Fi case keeps the activity open so the user can reconnect and retry; every other
        // failure finishes the activity after the message.
        boolean finish = true;
        if ("Wifi is disconnected".equals(statusMessage)) {
          frag.showNeedWifiMessage(true);
          finish = false;
        } else {
          activity.getLogger().severe("problem discovering tv, null tvDevices: " + statusMessage);
          frag.showDiscoverySection(true);
        }
        activity.showMessage("Discovery Failed", statusMessage);
        if (finish) {
          activity.finish();
        }
      } else if (tvDevices.size() > 0) {
        frag.onDevicesDiscovered(tvDevices);
      } else {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        TvSubscription loc = locationRef.get();
        // The provider label in the dialog text keeps this default unless the subscription is
        // still reachable and its isDirectv check passes.
        String ctvType = "Dish Hopper";
        if (loc != null && loc.isDirectv()) {
          ctvType = "DIRECTV";
        }

        String message = activity.getResources().getString(StringResources.discover_trouble, ctvType);
        alertDialogBuilder.setTitle(activity.getResources().getString(StringResources.discover_not_found_title, ctvType));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The button is attached after create() so the listener can hold the built dialog and
        // dismiss it.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
            new NoDevicesDismissListener(this, alertDialog));
        activity.setDialog(alertDialog);

        // The activity can be destroyed while the dialog is being built, and showing a dialog on a
        // destroyed activity fails, so in that case both the dialog and the discovery section are
        // skipped.
        if (!activity.isDestroyed()) {
          alertDialog.show();
          frag.showDiscoverySection(true);
        }
      }
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
  }
}
