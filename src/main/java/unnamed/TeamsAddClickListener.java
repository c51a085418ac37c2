package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;

/**
 * Click handler for the add button. It opens the fantasy competitions list to import teams.
 */
public class TeamsAddClickListener implements View.OnClickListener {
	final SettingsFantasyTeamsActivity activity;

	public TeamsAddClickListener(SettingsFantasyTeamsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.launchFantasyCompetitions();
	}
}
