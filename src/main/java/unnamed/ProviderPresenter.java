/*
 * Handles the provider-selection screen's actions for a TVProviderFragment. It starts lookup tasks
 * itself and forwards other calls to the activity cast as ProviderView. Only one
 * ProvidersFetchTask is kept: a new request cancels the one still referenced, and rebindService
 * drops that reference. Most methods first check that the weakly held activity, and where needed
 * the fragment, is still alive, and otherwise return quietly or with null or false.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class ProviderPresenter implements ProviderView {
  private final WeakReference<AbstractActivity> activityRef;
  private final WeakReference<TVProviderFragment> fragmentRef;

  /**
   * The most recent ProvidersFetchTask, kept so the next sendSmsVia call can cancel it;
   * rebindService clears it.
   */
  private ProvidersFetchTask providersTask;

  public ProviderPresenter(AbstractActivity activity, TVProviderFragment frag) {
    activityRef = new WeakReference<>(activity);
    fragmentRef = new WeakReference<>(frag);
  }

  @Override
  public void onZipSearch() {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    TVProviderFragment frag = fragmentRef.get();
    if (frag == null) {
      return;
    }
    // A null Editable stops the search, but an empty string still starts CityLookupTask.
    EditText zipText = frag.getZipEditText();
    if (zipText.getText() == null) {
      return;
    }
    new CityLookupTask(activity, zipText.getText().toString(), frag).execute();
  }

  @Override
  public void sendSmsVia(String phone) {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }

    try {
      TVProviderFragment frag = fragmentRef.get();
      if (frag == null) {
        return;
      }
      frag.getSelectProviderLayout().setVisibility(View.GONE);

      // cancel(true) allows the running task to be interrupted, and progress is turned off here
      // before the replacement starts.
      if (this.providersTask != null) {
        this.providersTask.cancel(true);
        activity.getLogger().info("canceling ongoing TvProvidersTask");
        activity.updateProgress(false);
      }

      this.providersTask = new ProvidersFetchTask(activity, frag);
      this.providersTask.execute(phone);

    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }

  @Override
  public boolean canSelectLocation(TvSubscription loc) {
    if (loc == null) {
      return false;
    }
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return false;
    }

    // Equivalent to: not a large no-touch device, and either of the location's two type checks
    // passes; on a large no-touch device the result is always false.
    boolean accepted = !activity.getApp().isLargeNoTouchDevice2()
        && loc.hasCtvType();
    if (!accepted) {
      accepted = !activity.getApp().isLargeNoTouchDevice2()
          && loc.isDish();
    }
    return accepted;
  }

  @Override
  public void waitForService() {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    ((ProviderView) activity).waitForService();
  }

  @Override
  public void isToastCooldownOver() {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    ((ProviderView) activity).isToastCooldownOver();
  }

  @Override
  public void rebindService() {
    // Only drops the reference, so a later sendSmsVia call will not cancel that task.
    this.providersTask = null;
  }

  @Override
  public void isServiceRequested() {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    ((ProviderView) activity).isServiceRequested();
  }

  @Override
  public ScrollView getReferralMessage() {
    AbstractActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed()) {
      return null;
    }
    return ((ProviderView) activity).getReferralMessage();
  }
}
