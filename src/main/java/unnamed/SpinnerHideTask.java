/*
 * Hides the activity's progress view. On first use it looks the view up by id and caches it on the
 * activity, then sets it invisible. If no such view exists, it logs that the spinner could not be
 * hidden.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class SpinnerHideTask implements Runnable {

    final AbstractActivity activity;

    public SpinnerHideTask(AbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            try {
                if (AbstractActivity.getActionBarView(activity) == null) {
                    // Caches the lookup so later runs skip findViewById; if the view is missing,
                    // the cache stays null and the lookup repeats next time.
                    AbstractActivity.setActionBarView(activity, activity.findViewById(ViewIds.progress));
                }
                if (AbstractActivity.getActionBarView(activity) != null) {
                    // INVISIBLE hides the view but keeps its layout space.
                    AbstractActivity.getActionBarView(activity).setVisibility(View.INVISIBLE);
                } else {
                    activity.getLogger().info("cannot hide spinner");
                }
            } catch (Throwable e) {
                activity.getLogger().log(Level.SEVERE, "problem: ", e);
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
