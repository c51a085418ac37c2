/*
 * Shows the progress spinner view. It looks the view up by ViewIds.progress once and caches it in
 * the activity. Errors are logged.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class SpinnerShowRunnable implements Runnable {

    final AbstractActivity activity;

    public SpinnerShowRunnable(AbstractActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void run() {
        try {
            // Lookup happens only while the cached view is null, so a failed lookup is retried on
            // the next run.
            if (AbstractActivity.getActionBarView(activity) == null) {

                AbstractActivity.setActionBarView(activity, activity.findViewById(ViewIds.progress));
            }

            if (AbstractActivity.getActionBarView(activity) != null) {
                AbstractActivity.getActionBarView(activity).setVisibility(android.view.View.VISIBLE);
            } else {
                // Reached when findViewById found no view with that id in the current layout.
                activity.getLogger().info("cannot show spinner");
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
