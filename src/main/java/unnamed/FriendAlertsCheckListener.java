/*
 * Stores a friend alert checkbox change in the app settings. It first notes whether friend alerts
 * as a whole were enabled, then finds which alert the box's row stands for from its list position.
 * It sets that alert's flag, saves the settings and passes the earlier state to setAllAlerts;
 * errors are logged.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsFriendAlertsActivity;
import com.zalsavan.gtv.settings.SettingsFriendAlertsActivity.FRIEND_ALERT_INDEX;

import java.util.logging.Level;

public class FriendAlertsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFriendAlertsActivity activity;

    public FriendAlertsCheckListener(SettingsFriendAlertsActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        try {
            // Read before either setter runs, so setAllAlerts receives the state from before this
            // change, not the one just made.
            final boolean friendAlertsWereEnabled = activity.getApp().areFriendAlertsEnabled();
            // A box outside any visible row gives -1, the get below then throws, and the catch
            // logs it before anything is saved.
            final int position = SettingsFriendAlertsActivity.getAlertsList(activity).getPositionForView(button);
            final FRIEND_ALERT_INDEX alertIndex = SettingsFriendAlertsActivity.getAlertIndexes(activity).get(position);
            switch (alertIndex)
            {
            case FRIEND_ALERT_INDEX_ZALSAVAN_IT:
                activity.getApp().setCheckInAlertsEnabled(isChecked);
                break;
            case FRIEND_ALERT_INDEX_FRIEND_FOLLOWS:
                activity.getApp().setFriendFollowAlertsEnabled(isChecked);
                break;
            }
            activity.getApp().saveSettings();
            SettingsFriendAlertsActivity.setAllAlerts(activity, friendAlertsWereEnabled);
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }
}
