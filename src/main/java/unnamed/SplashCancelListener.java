/*
 * Handles cancellation of the retry dialog, which is cancelable, for example through the back key.
 * It finishes the splash activity unless the activity is already finishing.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.logging.Level;

class SplashCancelListener implements DialogInterface.OnCancelListener {

	final SplashDataCheckRunnable parent;
	
	SplashCancelListener(SplashDataCheckRunnable parent) {
		this.parent = parent;
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		try {
			if (!parent.activity.isFinishing()) {
				parent.activity.finish();
			}
		} catch (Throwable e) {
			parent.activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}
}
