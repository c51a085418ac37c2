/*
 * Ok button of the splash retry dialog. It dismisses the dialog it was built with and then asks
 * SplashActivity.triggerFetch to fetch again. Any failure is logged.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.nobar.SplashActivity;

import java.util.logging.Level;

class SplashRetryClickListener implements DialogInterface.OnClickListener {

	final SplashDataCheckRunnable parent;
	final AlertDialog dialog;
	
	SplashRetryClickListener(SplashDataCheckRunnable parent, AlertDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		try {
			dialog.dismiss();
			SplashActivity.triggerFetch(parent.activity);
		} catch (Throwable e) {
			parent.activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}
}
