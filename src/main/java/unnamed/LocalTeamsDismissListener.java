/*
 * Handles a dialog button on the local teams screen by dismissing the given dialog and then
 * finishing the activity, so the screen closes as well. Dismissing first keeps the dialog from
 * outliving its activity's window.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsLocalTeamsActivity;

public class LocalTeamsDismissListener implements DialogInterface.OnClickListener {
	final SettingsLocalTeamsActivity activity;
    final AlertDialog dialog;

    public LocalTeamsDismissListener(SettingsLocalTeamsActivity activity, AlertDialog dialog) {
		this.activity = activity;
	    this.dialog = dialog;
	}

	@Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        activity.finish();
    }
	
}
