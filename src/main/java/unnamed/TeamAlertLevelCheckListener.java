/*
 * Makes three separate buttons act as one radio group. When one becomes checked, the other two are
 * unchecked, and the checked button's tag is read as the alert level, stored on the activity and
 * the team settings, and saved.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

/**
 * When a radio toggles on, set its destination object's alert level
 */
public class TeamAlertLevelCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsTeamDetailActivity activity;

    private TeamAlertLevelCheckListener( SettingsTeamDetailActivity activity) {
        this.activity = activity;
    }

    public TeamAlertLevelCheckListener(SettingsTeamDetailActivity activity, TeamDetailDismissClickListener dismissClickListener) {
        this( activity );
    }

    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        // Unchecking also fires this listener, including the setChecked(false) calls below.
        // Ignoring those calls keeps the level taken from the button that was turned on.
        if ( isChecked ) {
            if (buttonView.equals(activity.casualRadio)) {
                activity.enthuuziastRadio.setChecked( false );
                activity.fanaticRadio.setChecked( false );
            } else if (buttonView.equals(activity.enthuuziastRadio)) {
                activity.casualRadio.setChecked(false);
                activity.fanaticRadio.setChecked(false);
            } else if (buttonView.equals(activity.fanaticRadio)) {
                activity.casualRadio.setChecked(false);
                activity.enthuuziastRadio.setChecked(false);
            }

            // The tag of each of the three buttons must hold an App.ALERT_LEVEL value, or this
            // cast throws ClassCastException.
            activity.alertLevel = (App.ALERT_LEVEL) buttonView.getTag();
            activity.teamSettings.setAlertLevel( activity.alertLevel );

            SettingsTeamDetailActivity.saveSettingsFrom(activity);
        }
    }
}
