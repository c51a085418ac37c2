/*
 * Click handler for the first onboarding screen. It opens the second page through
 * OnboardPage1Activity.openPage2 and logs any failure instead of rethrowing it.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage1Activity;

import java.util.logging.Level;

public class OnboardPage1ClickListener implements View.OnClickListener {

	final OnboardPage1Activity activity;
	
	public OnboardPage1ClickListener(OnboardPage1Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			OnboardPage1Activity.openPage2(activity);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", e);
		}
	}

}
