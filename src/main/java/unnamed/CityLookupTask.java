/*
 * Looks up a display city for a ZIP code with the platform geocoder, off the UI thread, and shows
 * it in the provider settings fragment. doInBackground calls lookupCity and onPostExecute calls
 * deliverCity. onPreExecute turns the activity's progress indicator on, and deliverCity turns it
 * off once the activity and fragment are both still alive. Both are held weakly, so a destroyed or
 * collected one makes each step return quietly.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class CityLookupTask extends AsyncTask<Void, Void, String> {
  WeakReference<AbstractActivity> activityRef;
  private final WeakReference<TVProviderFragment> fragmentRef;
  private final String zipCode;
  CityLookupTask(AbstractActivity activity, String zipCode, TVProviderFragment fragment) {
    activityRef = new WeakReference<>(activity);
    fragmentRef = new WeakReference<>(fragment);
    this.zipCode = zipCode;
  }
  @Override
  protected void onPreExecute() {
    AbstractActivity activity = activityRef.get();
    if (activity != null && !activity.isDestroyed()) {
      activity.updateProgress(true);
    }
  }
  /**
   * Uses the zip code given to the constructor, not the varargs. Only the first geocoder match is
   * used, and only when its country code is US. The result is "City, State", or whichever of the
   * two is present, or null otherwise. Any error, including a geocoder failure, is logged and
   * yields null.
   */
  protected String lookupCity(Void... zipCode) {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return null;
    }
    Logger logger = activity.getLogger();
    String cityName = null;
    try {
      Geocoder geocoder = new Geocoder(activity);
      List<Address> addresses;
      if ((addresses = geocoder.getFromLocationName(this.zipCode, 1))==null || addresses.isEmpty()) {
        logger.info("zip code lookup failed!");
      } else {
        Address addr = addresses.get(0);
        if (addr.getCountryCode().equals("US")) {
          String city = addr.getLocality();
          String state = addr.getAdminArea();
          if (city != null && state != null) {
            cityName = city + ", " + state;
          } else if (city != null) {
            cityName = city;
          } else if (state != null) {
            cityName = state;
          }
        }
      }
    } catch (Throwable e) {
      logger.log(Level.WARNING, "problem getting city from zip: "+e);
    }
    return cityName;
  }
  /**
   * The text is left unchanged when the activity is off screen or the city is null, but finally
   * still clears the progress indicator in those cases.
   */
  protected void deliverCity(String cityName) {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    TVProviderFragment fragment = fragmentRef.get();
    if (fragment == null) {
      return;
    }
    try {
      if (activity.isDestroyed()) {
        return;
      }
      if (!activity.isVisibleOnScreen()) {
        return;
      }
      if (cityName != null)
        fragment.setCityText(cityName);
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    } finally {
      activity.updateProgress(false);
    }
  }
  @Override protected String doInBackground(Void... params) {
    return this.lookupCity(params);
  }
  @Override protected void onPostExecute(String cityName) {
    this.deliverCity(cityName);
  }
}
