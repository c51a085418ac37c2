/*
 * Click handler for the TV screen that starts the teams screen through the activity's
 * startTeamsActivity and logs any failure.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage4TvActivity;

import java.util.logging.Level;

public class OnboardPage4ClickListener implements View.OnClickListener {

	final OnboardPage4TvActivity activity;
	
	public OnboardPage4ClickListener(OnboardPage4TvActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			activity.startTeamsActivity();
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", e);
		}
	}

}
