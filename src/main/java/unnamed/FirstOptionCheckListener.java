/*
 * Copies the switch's new state into the game reminder option of the team settings and saves the
 * team detail settings at once, so each flip is persisted. Errors are logged at SEVERE.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

import java.util.logging.Level;

/**
 * Stores the first alert option of the team settings when its switch changes
 */
public class FirstOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsTeamDetailActivity activity;

    public FirstOptionCheckListener(SettingsTeamDetailActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
        try {
            activity.teamSettings.setGameReminders( isChecked );
            SettingsTeamDetailActivity.saveSettingsFrom(activity);
        } catch (Throwable t) { activity.getLogger().log( Level.SEVERE, "Cannot handle: ", t); }
    }
}
