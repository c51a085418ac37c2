/*
 * Refreshes the account maintenance screen by resetting its state and then loading the profile
 * picture, in that order. Any error is logged, so the runnable never throws to its caller.
 */
package unnamed;

import com.zalsavan.gtv.settings.SettingsMaintAccountActivity;

import java.util.logging.Level;

public class MaintAccountRefreshRunnable implements Runnable {

    final SettingsMaintAccountActivity activity;

    public MaintAccountRefreshRunnable(SettingsMaintAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            SettingsMaintAccountActivity.resetState(activity);
            SettingsMaintAccountActivity.loadProfilePic(activity);
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }
}
