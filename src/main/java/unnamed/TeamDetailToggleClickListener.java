/*
 * Inverts the team detail screen's game-updates toggle each time the attached view is clicked.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

public class TeamDetailToggleClickListener implements View.OnClickListener {
	final SettingsTeamDetailActivity activity;

	public TeamDetailToggleClickListener(SettingsTeamDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.gameUpdatesToggle.toggle();
	}
}
