/*
 * Turns off excitement alerts for one league, writes the changed preference back to the app and
 * saves the team detail settings. It closes the dialog only after all of these succeed. A failure
 * is logged instead of thrown and leaves the dialog showing.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

import java.util.logging.Level;

class DisableLeagueListener implements DialogInterface.OnClickListener {
    final LeagueAlertToggleListener parent;
    final int leagueId;

    DisableLeagueListener(LeagueAlertToggleListener parent, int leagueId) {
        this.parent = parent;
        this.leagueId = leagueId;
    }

    public void onClick(DialogInterface dialog, int id) {
        try {
            AlertPreference leaguePref = parent.activity.getApp().getLeaguePreference( leagueId );
            leaguePref.setExcitementEnabled(false);

            parent.activity.getApp().updateLeaguePreference(leaguePref);

            SettingsTeamDetailActivity.saveSettingsFrom(parent.activity);

            dialog.cancel();
        } catch (Throwable t) {
            parent.activity.getLogger().log( Level.SEVERE, "Cannot handle: ", t);
        }
    }

}
