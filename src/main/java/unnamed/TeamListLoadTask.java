/*
 * Loads the team list for the activity's league in the background. Before the load it turns
 * progress on and asks for the menu to be rebuilt. The background step runs a TeamsRequest, then
 * replaces and sorts the activity's team list. Afterwards it refreshes the rows on success, or
 * shows a failure message if the screen is visible, and then turns progress off. The activity is
 * held weakly so a closed screen can be collected while the task runs, and each step skips its
 * work once the activity is gone.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsTeamSelectActivity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.logging.Level;

public class TeamListLoadTask extends AsyncTask<Void, Void, Boolean> {

    final WeakReference<SettingsTeamSelectActivity> activityRef;

    public TeamListLoadTask( SettingsTeamSelectActivity activity, CloseClickListener closeClickListener ) {
        this( activity );
    }

    private TeamListLoadTask( SettingsTeamSelectActivity activity) {
        activityRef = new WeakReference<SettingsTeamSelectActivity>(activity);
    }

    protected void onPreExecute() {
        SettingsTeamSelectActivity activity = activityRef.get();

        if ( activity != null) {
            try {
                activity.updateProgress(true);
                // Asks for the options menu to be rebuilt after the progress state changes.
                activity.invalidateOptionsMenu();
            } catch (Throwable t) {activity.getLogger().log(
                    Level.SEVERE,
                    "Cannot handle: ",
                    t);
            }
        }
    }

    protected Boolean doInBackground(Void... params) {
        Boolean ok;

        try {
            SettingsTeamSelectActivity activity = activityRef.get();
            if (activity == null) {
                // The screen has been collected, so this counts as a failure; onPostExecute will
                // also find the activity null and do nothing.
                ok = false;
            } else {
                TeamsRequest request = new TeamsRequest(activity.getApp(), SettingsTeamSelectActivity.getLeagueId(activity));
                request.execute2();

                ok = request.isOk();

                // The list is replaced only on success, so a failed request keeps the teams shown
                // before.
                if (ok) {
                    // The list is cleared and refilled in place, then sorted in natural order,
                    // which requires its elements to be Comparable.
                    SettingsTeamSelectActivity.getTeams(activity).clear();
                    SettingsTeamSelectActivity.getTeams(activity).addAll(request.getTeams());
                    // sort by natural order
                    Collections.sort(SettingsTeamSelectActivity.getTeams(activity));
                }
            }
        } catch (Throwable t) {
            // Any error, including one thrown by the request, counts as a failed load.
            ok = Boolean.FALSE;
        }

        return ok;
    }

    protected void onPostExecute(Boolean ok) {

        // when done, update the display
        SettingsTeamSelectActivity activity = activityRef.get();

        if (activity != null) {

            try {
                if (ok) {
                    // refresh the list
                    SettingsTeamSelectActivity.refreshRowsFor(activity);
                } else if (activity.isVisibleOnScreen()) {
                    // report the failure
                    activity.showResultRes(StringResources.unable_to_update, StringResources.pls_try_again_later);
                }

            } catch (Throwable t) {
                activity.getLogger().log(
                        Level.SEVERE,
                        "Cannot handle: ",
                        t);
            } finally {
                // In finally, so progress is switched off even when the refresh or the message
                // throws.
                activity.updateProgress(false);
                SettingsTeamSelectActivity.getTeamProgress(activity).setVisibility(View.GONE);
            }
        }
    }
}
