package unnamed;

import com.facebook.FacebookRequestError;
import com.facebook.model.GraphUser;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity;

/**
 * Facebook login controller for the account settings screen. Once the Facebook profile arrives, it
 * starts the app's own login with Facebook. On a profile error it shows Facebook's error message.
 */
public class FacebookLoginListener extends FacebookLoginController {

	public FacebookLoginListener(AbstractActivity activity) {
		super(activity);
	}

	/**
	 * Busy-state changes are ignored by this controller.
	 */
	@Override
	public void setBusy(boolean busy) {
		
	}

	@Override
	protected void onProfileFetched(GraphUser user) {
		super.onProfileFetched(user);
		getLogger().info("attempting sportwise login for fb user: " + user);
		// Assumes the controller was built with a SettingsAccountActivity; any other activity
		// makes this cast throw.
		final SettingsAccountActivity activity = (SettingsAccountActivity)getActivity();
		if (activity != null) SettingsAccountActivity.loginWithFacebook(activity, SettingsAccountActivity.getLoginHelper(activity), true);
	}

	@Override
	protected void onProfileError(FacebookRequestError error) {
		super.onProfileError(error);
		final AbstractActivity activity = getActivity();
		if (activity != null) activity.showMessage("Failed to Connect", "Facebook says: " + activity.getFacebookErrorMessage(error));
	}
}
