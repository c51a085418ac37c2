/*
 * Binds the activity to the service only while the activity is neither destroyed nor finishing, so
 * a delayed run does not bind a dead activity. Errors go to the activity's logger.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class ServiceBindTask implements Runnable {

    final AbstractActivity activity;

    public ServiceBindTask(AbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if ((!activity.isDestroyed()) && (!activity.isFinishing())) {
                activity.bindZalsavanService();
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem binding to service: ", e);
        }
    }
}
