/*
 * Quit button of the splash retry dialog. It sets a cancelled result, dismisses the dialog it was
 * built with, and finishes the splash activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.logging.Level;

class SplashQuitClickListener implements DialogInterface.OnClickListener {

	final SplashDataCheckRunnable parent;
	final AlertDialog dialog;
	
	SplashQuitClickListener(SplashDataCheckRunnable parent, AlertDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			parent.activity.setResult(Activity.RESULT_CANCELED);
			this.dialog.dismiss();
			
			// The isFinishing check keeps finish from being requested again when the activity is
			// already closing.
			if (!parent.activity.isFinishing()) {
				parent.activity.finish();
			}
		} catch (Throwable e) {
			parent.activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}
}
