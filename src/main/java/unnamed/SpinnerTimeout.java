/*
 * Runs ten seconds after a location request, posted by LocationZipTask.scheduleTimeout, and turns
 * progress off only if the task is still waiting. A location callback or an earlier stop clears
 * locating, which makes this a no-op.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

class SpinnerTimeout implements Runnable {
  final LocationZipTask owner;

  SpinnerTimeout(LocationZipTask o) {
    owner = o;
  }

  @Override
  public void run() {
    try {
      if (owner.locating) {
        final AbstractActivity activity = owner.activityRef.get();
        if (activity == null || activity.isDestroyed()) {
          return;
        }
        activity.getLogger().info("turning off spinner in timeout handler");
        owner.stopSpinner(activity);
      }
    } catch (Throwable e) {
      LoggingBase.getStaticLogger(LocationZipTask.class).log(Level.SEVERE, "Cannot handle: ", e);
    }
  }
}
