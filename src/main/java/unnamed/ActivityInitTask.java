/*
 * Runs the platform's first-activity setup for one activity and logs, rather than rethrows,
 * anything it throws, so a failure here does not escape to the thread or handler that runs this
 * task.
 */
package unnamed;

import com.zalsavan.gtv.PlatformOperations;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class ActivityInitTask implements Runnable {

    final ZalsavanService service;
    final PlatformOperations operations;
    final AbstractActivity activity;

    public ActivityInitTask(ZalsavanService service, PlatformOperations operations, AbstractActivity activity) {
        this.service = service;
        this.operations = operations;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // clearWebFormData runs first, as an argument, and its result is handed to the
            // platform call.
            operations.initialActivityOnCreate(activity, activity.clearWebFormData());
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem initializing platform: ", e);
        }
    }

}
