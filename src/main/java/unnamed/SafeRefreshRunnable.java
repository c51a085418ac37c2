/*
 * Calls doRefresh on the activity and logs any Throwable at SEVERE instead of letting it reach the
 * thread or handler running it.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class SafeRefreshRunnable implements Runnable {
    final GuideActivity activity;

    public SafeRefreshRunnable(GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.doRefresh();
        } catch (final Throwable ex) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: " + ex, ex);
        }
    }

}
