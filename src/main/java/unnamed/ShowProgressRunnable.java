/*
 * Turns on the activity's progress indicator through updateProgress(true). Any failure is logged
 * at SEVERE, not rethrown.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class ShowProgressRunnable implements Runnable {
    final GuideActivity activity;

    public ShowProgressRunnable(GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.updateProgress(true);
        } catch (final Throwable ex) {
            activity.getLogger().log(Level.SEVERE, "cannot handle: " + ex, ex);
        }

    }

}
