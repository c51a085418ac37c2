/*
 * Applies the excitement checkbox on the league detail screen. It stores the new state in the
 * league settings, shows or hides the fan level container to match, and saves the settings before
 * the follow-up check that comes after.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsLeagueDetailActivity;

public class LeagueDetailCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsLeagueDetailActivity activity;
    
    public LeagueDetailCheckListener(SettingsLeagueDetailActivity activity) {
    	this.activity = activity;
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.leagueSettings.setExcitementEnabled(isChecked);
        // Hiding the container when unchecked keeps the fan level choices out of view while
        // excitement is off.
        activity.fanLevelContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        SettingsLeagueDetailActivity.saveLeagueSettings(activity);
        // Settings are saved first. Then, with alerts off and excitement on, the alerts-off dialog is offered.
        if(!activity.getApp().areAlertsEnabled() && activity.leagueSettings.isExcitementEnabled()) {
        	SettingsLeagueDetailActivity.removeLeague(activity);
        }
    }
}
