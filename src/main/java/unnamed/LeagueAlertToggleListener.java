/*
 * Handles the team's excitement switch. When it is switched off and the service is available, the
 * team is looked up. If the team's league group is a known group with excitement on, or else its
 * league is a known league with excitement on, a warning dialog is built. Its Ok button only
 * closes it, and its other button disables that group or league too. Unless an exception occurs,
 * the new state is then written to the team settings, the fan level controls are shown or hidden
 * and the settings are saved. Any exception is logged.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

import java.util.logging.Level;

/**
 * Toggles the team's excitement alerts; warns when the team's league or league group still has alerts enabled
 */
public class LeagueAlertToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsTeamDetailActivity activity;

    public LeagueAlertToggleListener(SettingsTeamDetailActivity activity) {
        this.activity = activity;
    }
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        try {
            // check to see if they are disabling a team whose league still alerts - in that case warn them
            IService service = activity.getService();
            // Only switching off can leave a league still alerting. Turning the switch on, or a
            // null service, goes straight to saving.
            if (!isChecked && service != null) {
                Franchise team = service.getFavoriteEntry( Integer.valueOf(activity.teamId) );

                if (null != team) {
                    // see if this is part of a league group
                    int groupId = team.getLeagueGroupId();
                    // The group check takes precedence: a team whose group id is known never
                    // reaches the league check, even when its group has alerts off.
                    if (activity.getApp().getLeagueGroupIds().contains(groupId))
                    {
                        AlertPreference groupPref = activity.getApp().getLeagueGroupPreference( groupId );
                        if (groupPref != null && groupPref.isExcitementEnabled())
                        {
                            // pop up a warning
                            LeagueListing listing = service.getAlertById( groupId );
                            if (null != listing)
                            {
                                String name = listing.getDisplayName();
                                // Uses the sort key when the listing has no display name.
                                if (name == null ) { name = listing.getSortKey(); }
                                String msg = String.format( "The %s still has alerts enabled.", name );

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivityContext());
                                builder.setTitle( "League Group still enabled" );
                                builder.setMessage( msg )
                                        .setCancelable( true )
                                        .setPositiveButton( "Ok", new TeamWarnOkListener( LeagueAlertToggleListener.this ) )
                                        .setNegativeButton( "Disable Them Too", new DisableTeamListener( LeagueAlertToggleListener.this, groupId ) );

                                AlertDialog alert = builder.create();
                                // Stored on the activity even when it is not shown below.
                                activity.setDialog( alert );

                                // Showing a dialog on a destroyed activity throws, so in that case
                                // the dialog is only stored.
                                if (!activity.isDestroyed()) {
                                    alert.show();
                                }
                            }
                        }
                    }
                    else
                    {
                        int leagueId = team.getLeagueId();
                        if (activity.getApp().getLeagueIds().contains(leagueId)) {
                            AlertPreference leaguePref = activity.getApp().getLeaguePreference( leagueId );
                            if (leaguePref != null && leaguePref.isExcitementEnabled()) {
                                // pop up a warning
                                League league = service.getTeamByIndex( leagueId );
                                if (null != league) {

                                String name = league.getShortName();
                                // Uses the full name when no short name is set.
                                if (name == null) {
                                    name = league.getName();
                                }
                                String msg = String.format( "The %s still has alerts enabled.", name );

                                AlertDialog.Builder builder = new AlertDialog.Builder( activity.getActivityContext() );
                                builder.setTitle( "League still enabled" );
                                builder.setMessage( msg )
                                        .setCancelable( true )
                                        .setPositiveButton( "Ok", new LeagueWarnOkListener( LeagueAlertToggleListener.this ) )
                                        .setNegativeButton( "Disable Them Too", new DisableLeagueListener( LeagueAlertToggleListener.this, leagueId ) );

                                AlertDialog alert = builder.create();
                                activity.setDialog( alert );

                                if (!activity.isDestroyed()) {
                                    alert.show();
                                }
                                }
                            }
                        }
                    }
                }
            }
            // Runs whether or not a warning was shown. The dialog does not block, so the choice
            // made there only changes the group or league, never this team's setting.
            activity.teamSettings.setExcitementEnabled(isChecked);
            // The fan level options are shown only while excitement alerts are on.
            activity.fanLevelContainer.setVisibility( isChecked ? View.VISIBLE: View.GONE );
            SettingsTeamDetailActivity.saveSettingsFrom(activity);
        } catch (Throwable t) { activity.getLogger().log( Level.SEVERE, "Cannot handle: ", t); }
    }
}
