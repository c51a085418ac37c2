/*
 * Click handler for the third onboarding screen that asks for coarse location. When
 * requestPermission returns true it opens the location page; otherwise it goes straight to the TV
 * page. Errors are logged, not rethrown.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage3Activity;

import java.util.logging.Level;

public class OnboardPage3ClickListener implements View.OnClickListener {
	
	final OnboardPage3Activity activity;
	
	public OnboardPage3ClickListener(OnboardPage3Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			if (this.activity.requestPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
				OnboardPage3Activity.openLocationPage(activity);
			} else {
				OnboardPage3Activity.openTvPage(activity);
			}
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", e);
		}
	}

}
