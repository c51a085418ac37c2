/*
 * A ServiceCheckTask for the fantasy team settings screen. When the check returns 0, it loads the
 * team settings with the service's push-enabled state. Its onPostExecute hands the status straight
 * to handleResult.
 */
package unnamed;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamDetailActivity;

import java.util.logging.Level;

public class SettingsFantasyTeamDetailAsync extends ServiceCheckTask {

    final SettingsFantasyTeamDetailActivity activity;

    public SettingsFantasyTeamDetailAsync(SettingsFantasyTeamDetailActivity activity, AbstractActivity parentActivity) {
        super(parentActivity);
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Integer status) {
        handleResult(status);
    }

    @Override
    protected void handleResult(Integer status) {

        try {
            if (status == 0) {
                // The activity is taken from the base task's getActivity rather than the field,
                // and is skipped when that returns null. The field is used only for logging.
                SettingsFantasyTeamDetailActivity activity = ((SettingsFantasyTeamDetailActivity) getActivity());
                if (activity != null) {
                    IService localService = activity.getService();
                    // Push is reported as off when there is no service, and the null service is
                    // still passed on to loadTeamSettings.
                    activity.loadTeamSettings(localService != null ? localService.isPushEnabled() : false, localService);
                }
            }
        } catch (Throwable t) {
            this.activity.getLogger().log(Level.SEVERE, "sportinfo async post problem", t);
        }
    }
}
