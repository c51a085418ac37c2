/*
 * Writes the switch's new state into the scoring plays option of the team settings and saves the
 * team detail settings at once; an exception is logged at SEVERE instead of propagating.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

import java.util.logging.Level;

/**
 * Stores the second alert option of the team settings when its switch changes
 */
public class SecondOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsTeamDetailActivity activity;

    public SecondOptionCheckListener(SettingsTeamDetailActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
        try {
            activity.teamSettings.setScoringPlays( isChecked );
            SettingsTeamDetailActivity.saveSettingsFrom(activity);
        } catch (Throwable t) {activity.getLogger().log( Level.SEVERE, "Cannot handle: ", t);}
    }
}
