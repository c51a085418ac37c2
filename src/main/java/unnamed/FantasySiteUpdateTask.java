/*
 * Asks the service to update the teams of one fantasy site, then reports the result on the
 * activity. The background step records the status and whether anything changed in the updated
 * field. onPostExecute reads both to choose among an "updated" message, an "up to date" message
 * and an error message, and always turns progress off.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.FantasySite;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class FantasySiteUpdateTask extends AsyncTask<Void, Void, Integer> {
    private final WeakReference<AbstractActivity> activityRef;
    private final FantasySite site;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step ends. It stays false if the request throws.
     */
    protected boolean updated;

    public FantasySiteUpdateTask(FantasySite site, AbstractActivity activity) {
        this.site = site;
        activityRef = new WeakReference<AbstractActivity>(activity);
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
        AbstractActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            // A missing activity, service or site all yield -1, the same code as a failed request,
            // so each is reported as "Cannot Update".
            return -1;
        }

        int status = -1;
        try {
            IService service = activity.getService();
            if (service == null) {
                return -1;
            }

            if (site == null) {
                return -1;
            }

            FantasyUpdateTeamsRequest req = new FantasyUpdateTeamsRequest(activity.getApp(), site.getId(), service, site.getCompetitionId());
            status = req.execute2();

            updated = req.addBaseParams();
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem in FantasySiteTeamsUpdateAsync bg: ", t);
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        AbstractActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        try {
            // Success messages are shown whether or not the screen is visible. The failure dialog
            // below is shown only when it is visible.
            if (status == 0) {

                if (updated) {
                    activity.showSuccessMessage("Updated info for " + site.getTitle(), "");
                } else {
                    activity.showSuccessMessage(site.getTitle() + " is up to date (no changes)", "");
                }
            } else {
                if (activity.isVisibleOnScreen()) {
                    activity.showMessageWithResId("Cannot Update", StringResources.pls_try_again_later);
                }
            }

        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        } finally {
            activity.updateProgress(false);
        }
    }

}
