/*
 * Click handler for the second onboarding screen. It moves on through
 * OnboardPage2Activity.goToPage3 and logs any failure instead of rethrowing it.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage2Activity;

import java.util.logging.Level;

public class OnboardPage2ClickListener implements View.OnClickListener {

	final OnboardPage2Activity activity;
	
	public OnboardPage2ClickListener(OnboardPage2Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			OnboardPage2Activity.goToPage3(activity);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", e);
		}
	}

}
