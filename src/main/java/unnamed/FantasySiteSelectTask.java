/*
 * Loads the list of fantasy sites for the current competition in the background and puts it into
 * the site-selection screen. onPreExecute shows progress. doInBackground runs the request and
 * collects the sites into a private buffer. onPostExecute copies them into the activity's list on
 * the UI thread, or shows an error. It always hides progress and clears the activity's
 * refresh-task slot at the end.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.fantasy.FantasySiteSelectActivity;
import com.zalsavan.gtv.data.FantasySite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class FantasySiteSelectTask extends AsyncTask<Void, Void, Integer> {
    /**
     * A weak reference keeps this task from holding the screen alive. Each phase re-reads it and
     * stops if the activity is gone or destroyed.
     */
    private final WeakReference<FantasySiteSelectActivity> activityRef;
    /**
     * Filled on the background thread and only copied into the activity's list in onPostExecute,
     * so the shown list is never changed off the UI thread.
     */
    private final List<FantasySite> sites = new ArrayList<FantasySite>();

    public FantasySiteSelectTask(FantasySiteSelectActivity activity, FantasySiteStatusMapping listener) {
        this(activity);
    }

    private FantasySiteSelectTask(FantasySiteSelectActivity activity) {
        activityRef = new WeakReference<FantasySiteSelectActivity>(activity);
    }

    @Override
    protected void onPreExecute() {
        FantasySiteSelectActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.updateProgress(true);
    }

    @Override
    protected Integer doInBackground(Void... args) {
        FantasySiteSelectActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return null;
        }

        // Stays -1 if the request throws, which onPostExecute then treats as a failure and reports
        // as a server error.
        int status = -1;
        try {
            FantasySitesRequest req = new FantasySitesRequest(activity.getApp(), FantasySiteSelectActivity.getCompetitionId(activity), activity.getService());
            status = req.execute2();
            if (req.isOk()) {
                sites.addAll(req.addBaseParams());
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        FantasySiteSelectActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        try {
            if (!activity.isVisibleOnScreen()) {
                return;
            }

            // A status of 0 is success: the activity's list is cleared and refilled, not appended
            // to, so repeated refreshes never duplicate sites.
            if (status == 0) {
                FantasySiteSelectActivity.getSites(activity).clear();
                FantasySiteSelectActivity.getSites(activity).addAll(sites);
            } else {
                activity.showStatusRes("Cannot Contact Server", StringResources.pls_try_again_later);
            }
            FantasySiteSelectActivity.refreshList(activity);

        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        } finally {
            // Runs even after the early return for a screen that is not visible, so the spinner is
            // always hidden and a new refresh task can be started.
            activity.updateProgress(false);
            FantasySiteSelectActivity.setRefreshTask(activity, null);
        }

    }
}
