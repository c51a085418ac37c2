package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

/**
 * Toggles the game reminder switch when its row is tapped
 */
public class ToggleRowFourClickListener implements View.OnClickListener {
    final SettingsTeamDetailActivity activity;

    public ToggleRowFourClickListener( SettingsTeamDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * toggle() fires the game reminder switch's checked-change listener, just like a direct tap.
     */
    public void onClick( View v ) {
        activity.gameReminderToggle.toggle();
    }
}
