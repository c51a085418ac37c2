/*
 * Shows a long toast saying fantasy preferences could not be uploaded, using the owning request's
 * app as the context, and logs any failure through the owner's logger.
 */
package unnamed;

import android.widget.Toast;

import java.util.logging.Level;

class UploadErrorToast implements Runnable {
	
	final FantasyTeamPrefsUploadRequest owner;

	UploadErrorToast(FantasyTeamPrefsUploadRequest inst) {
		owner = inst;
	}

	@Override
	public void run() {
		try {
			Toast.makeText(owner.getApp(), 
					"Cannot Upload Fantasy Preferences\nPlease try again later.", 
					Toast.LENGTH_LONG).show();
		} catch (Throwable e) {
			owner.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}
}
