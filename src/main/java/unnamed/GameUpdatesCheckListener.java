/*
 * Mirrors a checkbox change into the team's game-updates setting and saves the activity's settings
 * straight away, so each toggle is persisted; any failure is logged as severe rather than thrown
 * to the UI.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

import java.util.logging.Level;

public class GameUpdatesCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsTeamDetailActivity activity;

	public GameUpdatesCheckListener(SettingsTeamDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		try {
			activity.teamSettings.setGameUpdates(checked);
			SettingsTeamDetailActivity.saveSettingsFrom(activity);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}
}
