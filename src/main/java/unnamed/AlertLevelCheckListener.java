/*
 * Keeps three radio buttons on the league detail screen mutually exclusive and turns the checked
 * one into the league's alert level. When a button becomes checked, the other two are unchecked.
 * Its tag is then read as an ALERT_LEVEL, stored on the activity and in its league settings, and
 * the settings are saved.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.App.ALERT_LEVEL;
import com.zalsavan.gtv.settings.SettingsLeagueDetailActivity;

public class AlertLevelCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsLeagueDetailActivity activity;

    private AlertLevelCheckListener(SettingsLeagueDetailActivity activity) {
		this.activity = activity;
	}

    public AlertLevelCheckListener(SettingsLeagueDetailActivity activity, LeagueDetailCheckListener foo) {
    	this(activity);
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // only the newly checked radio button unchecks the others
        if (isChecked) {
            if (buttonView.equals(activity.casualRadio)) {
                // Unchecking a button fires its change listener with isChecked false, and the
                // outer check makes such calls do nothing, so only the newly checked button saves
                // a level.
                activity.enthuuziastRadio.setChecked(false);
                activity.fanaticRadio.setChecked(false);
            } else if (buttonView.equals(activity.enthuuziastRadio)) {
                activity.casualRadio.setChecked(false);
                activity.fanaticRadio.setChecked(false);
            } else if (buttonView.equals(activity.fanaticRadio)) {
                activity.casualRadio.setChecked(false);
                activity.enthuuziastRadio.setChecked(false);
            }
            
            // The tag must hold an ALERT_LEVEL; any other tag type throws ClassCastException here,
            // before anything is stored or saved.
            activity.alertLevel = (ALERT_LEVEL)buttonView.getTag();
            activity.leagueSettings.setAlertLevel(activity.alertLevel);
            SettingsLeagueDetailActivity.saveLeagueSettings(activity);
        }
    }
}
