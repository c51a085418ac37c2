/*
 * Asks the activity's service, off the UI thread, whether alerts are on, shows the activity's
 * spinner meanwhile, and refreshes the activity's data when the answer is yes. The activity is
 * held only through a weak reference, so each step reads it again and does nothing once it has
 * been collected. The background result is 0 when alerts are on and -1 otherwise, including when
 * the activity or service is missing or an error is thrown.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

/**
 * AsyncTask for checking the alerts status while activity spins
 */
public class ServiceCheckTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Weak so a pending task does not keep a finished activity alive.
     */
    private final WeakReference<AbstractActivity> activityRef;

    public ServiceCheckTask(AbstractActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        final AbstractActivity activity = getActivity();
        if (activity != null) {
            activity.getLogger().info("spinning in sportinfo");
            activity.updateProgress(true);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return checkServiceInBackground();
    }

    protected Integer checkServiceInBackground(Void... params) {
        final AbstractActivity activity = getActivity();
        if (activity == null)
            return -1;

        try {
            final IService svc = activity.getService();
            if (svc != null) {
                boolean status = svc.isAlertsOn();
                if (status)
                    return 0;
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return -1;
    }

    protected AbstractActivity getActivity() {
        return activityRef.get();
    }

    @Override
    protected void onPostExecute(Integer status) {
        handleResult(status);
    }

    protected void handleResult(Integer status) {
        AbstractActivity activity = getActivity();
        if (activity != null) {
            try {
                // Any refresh error is only logged, and the finally block hides the spinner
                // whatever the status.
                if (status == 0) {
                    activity.refreshData();
                }
            } catch (Throwable t) {
                activity.getLogger().log(Level.SEVERE, "problem: ", t);
            } finally {
                activity.getLogger().info("hiding spin in sportinfo");
                activity.updateProgress(false);
            }
        }
    }

}
