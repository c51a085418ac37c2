package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

/**
 * Toggles the excitement switch when its row is tapped
 */
public class ToggleRowOneClickListener implements View.OnClickListener {
    final SettingsTeamDetailActivity activity;

    public ToggleRowOneClickListener( SettingsTeamDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * toggle() fires the switch's checked-change listener, just as tapping the switch itself
     * would.
     */
    public void onClick( View v ) {
        activity.excitementToggle.toggle();
    }
}
