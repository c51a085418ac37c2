/*
 * Click handler for the teams screen. It moves on to the leagues screen through goToLeagues and
 * logs any failure rather than letting it reach click dispatch.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage6TeamsActivity;

import java.util.logging.Level;

public class OnboardPage6ClickListener implements View.OnClickListener {

	final OnboardPage6TeamsActivity activity;
	
	public OnboardPage6ClickListener(OnboardPage6TeamsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			OnboardPage6TeamsActivity.goToLeagues(activity);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", e);
		}
	}

}
