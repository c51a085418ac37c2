/*
 * Click handler for the last onboarding screen. It marks onboarding complete on the application
 * object before launching the guide screen, then finishes itself.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage8Activity;
import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class OnboardPage8ClickListener implements View.OnClickListener {

	final OnboardPage8Activity activity;
	
	public OnboardPage8ClickListener(OnboardPage8Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			activity.getApp().setOnboardingComplete(true);
			
			Intent i = new Intent(activity, GuideActivity.class);
			// CLEAR_TOP removes activities above an existing guide instance in the task, and
			// finish drops this page so back does not return to it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
			activity.finish();
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", e);
		}
	}

}
