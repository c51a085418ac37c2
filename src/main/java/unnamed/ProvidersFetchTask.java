/*
 * Fetches the TV provider list for a ZIP code off the UI thread and hands it to the provider
 * settings fragment. doInBackground runs fetchProviders, which runs a ProviderLoader synchronously
 * through execute2 and takes its provider set. onPostExecute runs deliverProviders. The activity
 * and fragment are held weakly and checked at each step, and the progress indicator that
 * onPreExecute turns on is turned off in deliverProviders.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

class ProvidersFetchTask extends AsyncTask<String, Void, ListState> {
  WeakReference<AbstractActivity> activityRef;
  private final WeakReference<TVProviderFragment> fragmentRef;
  String zipCode = null;
  ProvidersFetchTask(AbstractActivity activity, TVProviderFragment fragment) {
    activityRef = new WeakReference<>(activity);
    fragmentRef = new WeakReference<>(fragment);
  }
  @Override
  protected void onPreExecute() {
    AbstractActivity activity = activityRef.get();
    if (activity != null && !activity.isDestroyed()) {
      activity.updateProgress(true);
    }
  }
  /**
   * Expects the zip code as the first execute argument and keeps it in zipCode. It returns null
   * without querying when the activity is gone or has no service, and any failure is logged and
   * also yields null.
   */
  protected ListState fetchProviders(String... zipCode) {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return null;
    }
    if (activity.getService() == null)
      return null;
    ListState models = null;
    try {
      this.zipCode = zipCode[0];
      models = this.queryProviders(this.zipCode, activity.getApp());
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
    return models;
  }
  /**
   * Once the liveness checks pass, the finally block runs even when the activity is off screen or
   * models is null. It casts the activity to ProviderView, so the activity must implement that
   * type, calls rebindService and clears progress.
   */
  protected void deliverProviders(ListState models) {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    TVProviderFragment fragment = fragmentRef.get();
    if (fragment == null) {
      return;
    }
    try {
      if (!activity.isVisibleOnScreen()) {
        return;
      }
      if (models != null) {
        fragment.onTVProvidersFetched(models);
      }
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "cannot post tv providers: ", e);
    } finally {
      ((ProviderView) activity).rebindService();
      activity.updateProgress(false);
    }
    return;
  }
  @Override protected ListState doInBackground(String... zipCode) {
    return this.fetchProviders(zipCode);
  }
  @Override protected void onPostExecute(ListState models) {
    this.deliverProviders(models);
  }
  /**
   * Any error from the loader is logged and turned into a null result.
   */
  private ListState queryProviders(String zipCode, App app) {
    Logger logger = app.getLogger();
    ListState model = null;
    try {
      ProviderLoader task = new ProviderLoader(app, zipCode);
      task.execute2();
      model = task.getProviderSet();
    } catch (Throwable e) {
      logger.log(Level.SEVERE, "problem: ", e);
    }
    return model;
  }
}
