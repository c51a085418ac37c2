/*
 * Turns a tap on a row's selectable area into a list position and hands it to the activity's item
 * click handling. The view's tag, which TeamSelectAdapter sets to the whole row, is used for the
 * lookup; a view with no tag is used as it is. Failures are logged, and a message asking the user
 * to try again is shown.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTeamSelectActivity;

import java.util.logging.Level;

/**
 * When the list is tapped, the user is selecting a team
 */
public class TeamSelectClickListener implements View.OnClickListener {

    final SettingsTeamSelectActivity activity;

    public TeamSelectClickListener(SettingsTeamSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick( View v ) {
        try {
            if (v != null && SettingsTeamSelectActivity.getLeagueList(activity) != null) {
                View tag = (View) v.getTag();
                if (null == tag)
                {
                    tag = v;
                }
                // getPositionForView finds the position of the row view within the list, which is
                // why the row, not the inner view, is passed.
                int position = SettingsTeamSelectActivity.getLeagueList(activity).getPositionForView( tag );
                SettingsTeamSelectActivity.onItemClick( activity, position );
            }
        } catch (Throwable t) {
            activity.getLogger().log(
                    Level.SEVERE,
                    "Cannot handle team select click; can happen when team list is refreshed during click: ", t);
            activity.showStatusRes( "Problem finding team", StringResources.pls_try_again_later );
        }
    }
}
