/*
 * Cancel button of the turn-scores-off dialog. It puts the switch back on without re-running the
 * toggle logic, then closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import java.util.logging.Level;

class ScoresCancelListener implements DialogInterface.OnClickListener {

	final DisplayScoresToggleListener parent;
	final CompoundButton button;
	final AlertDialog dialog;

	ScoresCancelListener(DisplayScoresToggleListener parent, CompoundButton button, AlertDialog dialog) {
		this.parent = parent;
		this.button = button;
		this.dialog = dialog;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// The listener is detached first so setChecked(true) does not fire onCheckedChanged
			// and open the confirm dialog again.
			this.button.setOnCheckedChangeListener(null);
			this.button.setChecked(true);
			// Reattaches a new DisplayScoresToggleListener on the same adapter rather than the
			// adapter's own instance.
			this.button.setOnCheckedChangeListener(new DisplayScoresToggleListener(parent.adapter));
			this.dialog.dismiss();
		} catch (Throwable t) {
			parent.adapter.activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
}
