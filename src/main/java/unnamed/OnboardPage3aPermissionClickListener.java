/*
 * Permission button on the location screen. It sets a callback that leads to the TV page, then
 * asks for coarse location; if requestPermission returns false, it goes to the TV page at once.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage3aLocationActivity;

import java.util.logging.Level;

public class OnboardPage3aPermissionClickListener implements View.OnClickListener {
	
	final OnboardPage3aLocationActivity activity;
	
	public OnboardPage3aPermissionClickListener(OnboardPage3aLocationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			// The callback is set first so it is in place before the request can report back.
			UpdateListenerHolder.setListener(new OnboardLocationPermissionCallback(this));
			if (!this.activity.requestPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, true)) {
				OnboardPage3aLocationActivity.goToTvPage(activity);
			}
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", e);
		}
	}

}
