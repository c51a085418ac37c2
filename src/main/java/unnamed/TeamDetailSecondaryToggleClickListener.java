/*
 * Flips the team detail screen's game-updates toggle each time the view it is attached to is
 * clicked.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

public class TeamDetailSecondaryToggleClickListener implements
		View.OnClickListener {
	final SettingsTeamDetailActivity activity;

	public TeamDetailSecondaryToggleClickListener(SettingsTeamDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.gameUpdatesToggle.toggle();
	}
}
