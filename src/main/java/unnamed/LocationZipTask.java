/*
 * Fills the ZIP field of a TVProviderFragment from the device's location. The background step
 * checks or requests location permission, then builds the location client with this task
 * registered for its callbacks; onPostExecute clears progress and, if the field is still empty,
 * focuses it for typing. When the connected callback a(Bundle) arrives, the last known location is
 * reverse-geocoded, checked against zipPattern and written only into an empty field. A
 * SpinnerTimeout posted for ten seconds and the volatile locating flag make sure progress is
 * turned off if no location comes.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.loc.SettingsEditLocationActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationZipTask extends AsyncTask<Void, Void, Void> implements ho, hp {

  /**
   * Accepts exactly five digits whose last two are not both zero, plus the single exception 20500;
   * for example, "90210" and "10010" match, while "12300" does not.
   */
  public final static Pattern zipPattern = Pattern.compile("([0-9]{4}[1-9])|([0-9]{3}[1-9][0-9])|(20500)");

  final WeakReference<AbstractActivity> activityRef;
  private final WeakReference<TVProviderFragment> fragmentRef;
  /**
   * Static so getLastLocation can use it without an instance. Each requestLocationUpdates call
   * replaces it, and it is null until the first call.
   */
  private static hm apiClient;
  /**
   * Volatile because it is set by the request path and read by the UI-thread timeout and the
   * connection callback; it is true only while a location is awaited.
   */
  volatile boolean locating;
  /**
   * Static, so each constructor call overwrites it and the choice of the most recently constructed
   * task applies to all tasks.
   */
  private static boolean promptOnDenied;


  @Override
  protected Void doInBackground(Void... unused) {
    return checkPermissionAndLocate(unused);
  }

  @Override
  protected void onPostExecute(Void unused) {
    finishLookup(unused);
  }

  public LocationZipTask(AbstractActivity activity, TVProviderFragment frag) {
    this(activity, frag, true);
  }

  public LocationZipTask(AbstractActivity activity, TVProviderFragment frag,
      boolean promptOnDenied) {
    activityRef = new WeakReference<>(activity);
    fragmentRef = new WeakReference<>(frag);
    LocationZipTask.promptOnDenied = promptOnDenied;
  }

  @Override
  protected void onPreExecute() {
    final AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    activity.updateProgress(true);
  }

  // turns the spinner off after a timeout if no location arrived
  private void scheduleTimeout(final AbstractActivity activity) {
    // Posts only while a request is outstanding. The Runnable re-checks locating after 10000 ms,
    // so a location that arrives first turns the timeout into a no-op.
    if (locating) {
      activity.getHandler().postDelayed(new SpinnerTimeout(this), 10000);
    }
  }

  final void stopSpinner(AbstractActivity activity) {
    activity.updateProgress(false);
    locating = false;
  }

  /**
   * Does nothing without coarse or fine location permission. Otherwise it builds and starts the
   * client, sets locating, shows progress and arms the timeout, in that order because
   * scheduleTimeout posts only when locating is already true.
   */
  final Void requestLocationUpdates(AbstractActivity activity) {
    try {
      if (activity.getApp().hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
          activity.getApp().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
        try {
          LocationManager locationManager =
              (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
          if (locationManager != null) {
            LoggingBase.getStaticLogger(LocationZipTask.class).info("requesting loc update");
            AbstractActivity hostActivity = activity.getActivityContext();
            // This task is registered through both callback interfaces, so a(Bundle), a(int) and
            // a(gw) below receive the client's results.
            apiClient = new hn(hostActivity)
                .a((ho) this)
                .a((hp) this)
                .a(aki.a)
                .b();
            apiClient.a();

            locating = true;
            activity.updateProgress(true);
            scheduleTimeout(activity);
          }
        } catch (Throwable e) {
          LoggingBase.getStaticLogger(LocationZipTask.class).log(Level.WARNING, "loc manager error: ", e);
        }
      }
    } catch (Throwable e) {
      LoggingBase.getStaticLogger(LocationZipTask.class).log(Level.SEVERE, "Cannot handle: ", e);
    }
    return null;
  }

  /**
   * With promptOnDenied set, the callback is registered before asking so that a later answer
   * reaches PermissionCallback. A false return from requestPermission starts locating at once,
   * while a true return leaves it to PermissionCallback.onUpdate. Without the flag, locating
   * starts directly.
   */
  protected Void checkPermissionAndLocate(Void... unused) {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return null;
    }
    if (promptOnDenied) {
      // register permission callback
      UpdateListenerHolder.setListener(new PermissionCallback(this, activity));
      if (!activity.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, true)) {
        requestLocationUpdates(activity);
      }
    } else {
      requestLocationUpdates(activity);
    }
    return null;
  }

  // Run on UI thread
  protected void finishLookup(Void unused) {
    try {
      AbstractActivity activity = activityRef.get();
      if (activity == null || activity.isDestroyed()) {
        return;
      }
      TVProviderFragment frag = fragmentRef.get();
      if (frag == null) {
        return;
      }
      activity.updateProgress(false);
      // This can run before the location arrives. An empty field gets focus so the user can type,
      // and a(Bundle) later fills the field only if it is still empty, so typed input is kept.
      String zip = frag.getZipText();
      if (zip == null || zip.length() == 0) {
        frag.focusOnZip();
        activity.setKeyboardVisible(true);
      }
    } catch (Throwable e) {
      LoggingBase.getStaticLogger(LocationZipTask.class).log(Level.SEVERE, "Cannot handle: ", e);
    }
  }

  @Override
  public void a(Bundle connectionHint) {
    final AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      apiClient.b();
      return;
    }
    if (locating) {
      stopSpinner(activity);
    }
    TVProviderFragment frag = fragmentRef.get();
    if (frag == null) {
      apiClient.b();
      return;
    }
    try {
      activity.updateProgress(true);
      activity.getLogger().info("handling loc incoming...");
      String zip = lookupZip(activity);
      if (zip != null) {
        // Text the user has already entered is never overwritten.
        if (frag.getZipText().length() == 0) {
          frag.setZip(zip);
        }
      }
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    } finally {
      activity.updateProgress(false);
      apiClient.b();
    }
  }

  @Override
  public void a(int cause) {
    apiClient.b();
  }

  @Override
  public void a(gw result) {
    apiClient.b();
  }

  // location helper methods

  public static Location getLastLocation(App app) {
    // Checks only coarse permission. It asks the shared client for the last location first; on
    // large no-touch devices without a result it falls back to the platform "static" provider,
    // whose rejection is logged at info level and leaves null.
    if (app.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
      LocationManager locationManager =
          (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
      if (locationManager != null) {
        Location location = aki.b.a(apiClient);
        if (location == null && app.isLargeNoTouchDevice2()) {
          if (Build.VERSION.SDK_INT < 14
              || app.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
              location = locationManager.getLastKnownLocation("static");
            } catch (Throwable e) {
              LoggingBase.getStaticLogger(SettingsEditLocationActivity.class).info(
                  "rejected 'static' loc provider: " + e);
            }
          }
        }

        return location;
      }
    }
    return null;
  }

  /**
   * Returns null for a null activity, no location, no acceptable postal code, or any exception;
   * the severe log is skipped on rooted devices.
   */
  public String lookupZip(AbstractActivity activity) {
    if (activity == null) {
      return null;
    }
    String matchingZip = null;

    try {
      Location location = getLastLocation(activity.getApp());

      if (location != null) {
        String zip = zipFromLocation(activity, location);
        if (zip != null) {
          LoggingBase.getStaticLogger(SettingsEditLocationActivity.class).info("got zip: " + zip);
          matchingZip = zip;
        }
      }
    } catch (Throwable e) {
      if (!activity.getApp().isRooted()) {
        LoggingBase.getStaticLogger(SettingsEditLocationActivity.class).log(Level.SEVERE,
            "problem getting LocationManager info: ", e);
      }
    }
    return matchingZip;
  }

  /**
   * Asks Geocoder for at most one address at the coordinates and returns its postal code only if
   * the code fully matches zipPattern. A Geocoder IOException returns null, while other exceptions
   * propagate to lookupZip.
   */
  public String zipFromLocation(AbstractActivity activity, Location location) {
    try {
      LoggingBase.getStaticLogger(SettingsEditLocationActivity.class).info("got loc: " + location);
      Geocoder geocoder = new Geocoder(activity);
      List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
      Address matchingAddress = (addresses.size() > 0) ? addresses.get(0) : null;

      if (matchingAddress != null) {
        String zip = matchingAddress.getPostalCode();
        if (zip != null) {
          Matcher matcher = zipPattern.matcher(zip);
          if (matcher.matches()) {
            int zugt = zip.length();
            if (zugt > 5) {
              zip = zip.substring(0, 5);
            }
            return zip;
          }
        }
      }
    } catch (IOException e) {
      LoggingBase.getStaticLogger(SettingsEditLocationActivity.class).log(Level.WARNING, "Geocoder error: " + e);
    }
    return null;
  }
}
