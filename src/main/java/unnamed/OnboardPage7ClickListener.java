/*
 * Click handler for the leagues screen. It moves on through OnboardPage7LeaguesActivity.goToPage8
 * and logs any failure instead of rethrowing it.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage7LeaguesActivity;

import java.util.logging.Level;

public class OnboardPage7ClickListener implements View.OnClickListener {

	final OnboardPage7LeaguesActivity activity;
	
	public OnboardPage7ClickListener(OnboardPage7LeaguesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			OnboardPage7LeaguesActivity.goToPage8(activity);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", e);
		}
	}

}
