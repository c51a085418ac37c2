/*
 * Finishes the team selection activity it was built with, which closes that screen.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTeamSelectActivity;

/**
 * Close the activity
 */
public class CloseClickListener implements View.OnClickListener {
    final SettingsTeamSelectActivity activity;

    public CloseClickListener(SettingsTeamSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick( View v ) { activity.finish(); }
}
