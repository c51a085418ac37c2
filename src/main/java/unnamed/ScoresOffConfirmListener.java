/*
 * Confirm button of the turn-scores-off dialog. It applies the switch value captured when the user
 * toggled, then closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.logging.Level;

class ScoresOffConfirmListener implements DialogInterface.OnClickListener {

	final DisplayScoresToggleListener parent;
	final boolean enabled;
	final SettingViewHolder holder;
	final AlertDialog dialog;

	ScoresOffConfirmListener(DisplayScoresToggleListener parent, boolean enabled, SettingViewHolder holder, AlertDialog dialog) {
		this.parent = parent;
		this.enabled = enabled;
		this.holder = holder;
		this.dialog = dialog;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// If applying throws, the dialog is not dismissed and the error is logged.
			parent.applyDisplayScores(this.enabled, this.holder);
			this.dialog.dismiss();
		} catch (Throwable t) {
			parent.adapter.activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
}
