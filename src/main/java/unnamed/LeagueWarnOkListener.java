/*
 * Ok button for the league warning; it only cancels the dialog and leaves the league's alerts
 * unchanged.
 */
package unnamed;

import android.content.DialogInterface;

class LeagueWarnOkListener implements DialogInterface.OnClickListener {
    final LeagueAlertToggleListener parent;

    LeagueWarnOkListener(LeagueAlertToggleListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
