/*
 * Dialog button handler that closes the AlertDialog captured at construction, whichever button was
 * pressed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsAccountActivity;

public class DismissDialogClickListener implements DialogInterface.OnClickListener {

	final SettingsAccountActivity activity;
	final AlertDialog dialog;

	public DismissDialogClickListener(SettingsAccountActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		// Dismisses the stored dialog, not the DialogInterface argument, so the two must be the
		// same dialog for the press to close it.
		this.dialog.dismiss();
	}
}
