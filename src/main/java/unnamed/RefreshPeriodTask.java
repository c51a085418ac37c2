/*
 * Timer task that, on each tick, posts a data refresh to the UI thread while the activity is
 * visible and has a service. It reschedules itself when the activity's refresh interval no longer
 * matches the period it was scheduled with.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.TimerTask;
import java.util.logging.Level;

public class RefreshPeriodTask extends TimerTask {

    final AbstractActivity activity;
    final long period;

    public RefreshPeriodTask(AbstractActivity gameActivity, long period) {
        this.activity = gameActivity;
        this.period = period;
    }

    public void run() {

        try {
            if (activity.isVisibleOnScreen()) {
                if (activity.getService() != null) {

                    // run executes on the timer thread, so the refresh itself is posted to the UI
                    // thread.
                    activity.runOnUiThread(new RefreshTaskRunnable(this));
                }
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "cannot handle: ", e);
        } finally {

            try {

                // For example, a task scheduled at 60000 ms, while the activity now reports 30000,
                // logs "60 to 30 sec" and calls scheduleRefresh.
                if (period != activity.getRefreshInterval()) {
                    activity.getLogger().info("resetting refresh period from: " +
                            (period / 1000) + " to: " +
                            (activity.getRefreshInterval() / 1000) + " sec");
                    activity.scheduleRefresh();
                }
            } catch (Throwable e) {
                activity.getLogger().log(Level.SEVERE, "cannot handle: ", e);
            }
        }
    }
}
