package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

/**
 * Toggles the game reminder switch when its row is tapped
 */
public class ToggleRowThreeClickListener implements View.OnClickListener {
    final SettingsTeamDetailActivity activity;

    public ToggleRowThreeClickListener( SettingsTeamDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * toggle() fires the game reminder switch's checked-change listener, just like a direct tap.
     */
    public void onClick( View v ) {
        activity.gameReminderToggle.toggle();
    }
}
