/*
 * Saves a changed alert checkbox on the team detail screen. It maps the box to its list position,
 * sets the matching flag on the activity's team settings, then saves those settings and uploads
 * the team's preferences. After that it refreshes the screen.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.ListView;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamDetailActivity;

import java.util.logging.Level;

public class TeamDetailCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsFantasyTeamDetailActivity activity;

	public TeamDetailCheckListener(SettingsFantasyTeamDetailActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
            // Without loaded team settings there is nothing to change, so the event is ignored.
            if (SettingsFantasyTeamDetailActivity.getTeamSettings(activity) == null) return;

			// The push need is captured before the settings change and passed to refreshFor
			// afterwards.
			final boolean needsPushBefore = activity.getApp().needsPush();

			ListView lv = SettingsFantasyTeamDetailActivity.getListView(activity);
			// The row is found from the checkbox's place in the list, which indexes the same alert
			// items the adapter shows.
			int position = lv.getPositionForView(buttonView);
			FantasyAlertSetting item = SettingsFantasyTeamDetailActivity.getAlertItems(activity).get(position);
			switch (item.alertType) {
			case ALERT_TYPE_COMPETITION: SettingsFantasyTeamDetailActivity.getTeamSettings(activity).setAcm(isChecked);
				break;
			case ALERT_TYPE_HOT_PLAYER: SettingsFantasyTeamDetailActivity.getTeamSettings(activity).setAhp(isChecked);
				break;
			case ALERT_TYPE_INJURY: SettingsFantasyTeamDetailActivity.getTeamSettings(activity).setAir(isChecked);
				break;
			case ALERT_TYPE_SCORING_POSITION: SettingsFantasyTeamDetailActivity.getTeamSettings(activity).setAsp(isChecked);
				break;
			}

			activity.getApp().saveTeamSettings(SettingsFantasyTeamDetailActivity.getTeamSettings(activity));
			activity.getApp().uploadFantasyPrefs(SettingsFantasyTeamDetailActivity.getTeamId(activity));

            SettingsFantasyTeamDetailActivity.refreshFor(activity, needsPushBefore);

			// if we turned on an alert and are not in global alerts mode
			if (!activity.getApp().isGlobalAlerts() && SettingsFantasyTeamDetailActivity.getTeamSettings(activity).hasAny() && isChecked) {
				SettingsFantasyTeamDetailActivity.refreshAlerts(activity);
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}
}
