/*
 * Starts social registration on click once the service is available and a Facebook profile is
 * cached. With no service it only logs. With no cached profile it logs and, if the screen is
 * visible, shows a try-later status. In both of those cases no task starts.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsSocialRegisterActivity;

public class SocialSignupClickListener implements View.OnClickListener {
	final SettingsSocialRegisterActivity activity;
	
	private SocialSignupClickListener(SettingsSocialRegisterActivity activity) {
		this.activity = activity;
	}
	
	public SocialSignupClickListener(SettingsSocialRegisterActivity activity, SocialRegisterCheckListener listener) {
		this(activity);
	}
	
	@Override
	public void onClick(View v) {
		if (activity.getService() == null) {
			activity.getLogger().severe("cannot get service!");
		} else {
			FacebookProfile socialUser = activity.getApp().getFacebookManager().getUser();
			if (socialUser == null) {
				if (activity.isVisibleOnScreen()) {
					activity.showStatusRes("Missing Social Authentication", StringResources.pls_try_again_later);
				}
				activity.getLogger().severe("cannot get cached social user!");
			} else {
				// Passes the profile just checked, so the task builds its Facebook token from that
				// same user.
				new SocialRegisterTask(this, socialUser).execute();
			}
		}
	}
}
