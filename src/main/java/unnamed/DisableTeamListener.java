/*
 * Reads the league group preference for the stored id, turns its excitement alerts off, writes it
 * back and saves the team detail settings. It then closes the dialog. Any failure is logged and
 * leaves the dialog showing.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

import java.util.logging.Level;

class DisableTeamListener implements DialogInterface.OnClickListener {
    final LeagueAlertToggleListener parent;
    /**
     * Holds the league group id that LeagueAlertToggleListener passes in; it is used as the key
     * for the group preference.
     */
    final int teamId;

    DisableTeamListener(LeagueAlertToggleListener parent, int teamId) {
        this.parent = parent;
        this.teamId = teamId;
    }

    public void onClick(DialogInterface dialog, int id) {
        try {
            AlertPreference teamPref = parent.activity.getApp().getLeagueGroupPreference( teamId );
            teamPref.setExcitementEnabled(false);

            parent.activity.getApp().updateLeagueGroupPreference(teamPref);

            SettingsTeamDetailActivity.saveSettingsFrom(parent.activity);

            dialog.cancel();
        } catch (Throwable t) {
            parent.activity.getLogger().log( Level.SEVERE, "Cannot handle: ", t);
        }
    }

}
