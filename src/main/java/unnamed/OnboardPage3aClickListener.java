/*
 * Click handler on the location screen that goes straight to the TV page without asking for
 * permission; any failure is logged.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage3aLocationActivity;

import java.util.logging.Level;

public class OnboardPage3aClickListener implements View.OnClickListener {

	final OnboardPage3aLocationActivity activity;
	
	public OnboardPage3aClickListener(OnboardPage3aLocationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			OnboardPage3aLocationActivity.goToTvPage(activity);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", e);
		}
	}

}
