/*
 * Loads a fantasy team's league data through the service in the background. It shows progress
 * before the load. After the load it reports a failure on a visible screen, marks the activity as
 * refreshing on success, and always clears the activity's refresh-task slot and hides progress.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyTeamActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class FantasyTeamLoadTask extends AsyncTask<Void, Void, Integer> {
    private final WeakReference<FantasyTeamActivity> activityRef;
    /**
     * Taken from the activity when the task is built on the UI thread, then used on the background
     * thread. A null service skips the request and leaves the status at -1.
     */
    IService service;

    public FantasyTeamLoadTask(FantasyTeamActivity activity) {
        activityRef = new WeakReference<FantasyTeamActivity>(activity);
        service = activity.getService();
    }

    @Override
    protected void onPreExecute() {
        AbstractActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        activity.updateProgress(true);
    }

    @Override
    protected Integer doInBackground(Void... args) {
        FantasyTeamActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return -1;
        }

        int status = -1;
        try {
            if (service != null) {
                FantasyLeagueRequest req = new FantasyLeagueRequest(activity.getApp(), service, FantasyTeamActivity.getTeamId(activity));
                status = req.execute2();
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        FantasyTeamActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        try {
            // The error dialog appears only when the screen is visible. The refreshing flag below
            // is still updated when the screen is not visible.
            if (activity.isVisibleOnScreen()) {
                if (status != 0) {
                    activity.showMessageWithResId("Failed to Contact Server", StringResources.pls_try_again_later);
                }
            }

            // The flag is set only when it is off and the load returned 0. A failed load never
            // sets it, and a flag that is already on is left as it is.
            if (!FantasyTeamActivity.isRefreshing(activity)) {
                if (status == 0) {
                    FantasyTeamActivity.setRefreshing(activity, true);
                }
            }

        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        } finally {
            FantasyTeamActivity.setRefreshTask(activity, null);
            activity.updateProgress(false);
        }

    }
}
