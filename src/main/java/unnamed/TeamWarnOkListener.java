/*
 * Ok button for the league group warning; it only cancels the dialog and changes no settings.
 */
package unnamed;

import android.content.DialogInterface;

class TeamWarnOkListener implements DialogInterface.OnClickListener {
    final LeagueAlertToggleListener parent;

    TeamWarnOkListener(LeagueAlertToggleListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
