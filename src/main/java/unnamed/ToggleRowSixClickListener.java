package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

/**
 * Toggles the scoring plays switch when its row is tapped
 */
public class ToggleRowSixClickListener implements View.OnClickListener {
    final SettingsTeamDetailActivity activity;

    public ToggleRowSixClickListener( SettingsTeamDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * toggle() fires the scoring plays switch's checked-change listener, just like a direct tap.
     */
    public void onClick( View v ) {
        activity.scoringPlaysToggle.toggle();
    }
}
