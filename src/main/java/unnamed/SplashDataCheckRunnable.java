/*
 * Decides what the splash screen does once a fetch has answered. A non-null response without a
 * page marks data as loaded and moves on. Anything else shows a retry dialog whose Ok, Quit and
 * cancel paths go to the three splash listeners. The finally step clears the activity's fetch
 * request on every path, failures included.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.nobar.SplashActivity;
import com.zalsavan.gtv.data.FetchRequest;

import java.util.logging.Level;

public class SplashDataCheckRunnable implements Runnable {

	final SplashActivity activity;
	final GameRequest response;
	
	public SplashDataCheckRunnable(SplashActivity activity, GameRequest response) {
		this.activity = activity;
		this.response = response;
	}
	
	@Override
	public void run() {
		try {
			// A null response also leads to the dialog.
			if (response != null && !response.hasPage()) {
				activity.getApp().setDataLoaded(true);
				
				SplashActivity.proceedToNext(this.activity);
			} else {
				AlertDialog.Builder bld = new AlertDialog.Builder(activity.getActivityContext());
				bld.setMessage("Failed to download data. Try again?");
				bld.setCancelable(true);
				
				AlertDialog alert = bld.create();
				alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new SplashRetryClickListener(this, alert));
				alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Quit", new SplashQuitClickListener(this, alert));
				alert.setOnCancelListener(new SplashCancelListener(this));
				
				activity.setDialog(alert);
				alert.show();
			}
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Splash: Cannot handle: " + e, e);
		} finally {
			activity.setFetchRequest((FetchRequest) null);
		}
	}
	
}
