/*
 * Decides what sign-in does once the Facebook profile arrives. If a Facebook id is already
 * associated and differs from the fetched one, ignoring case, it hands off to the mismatch
 * confirmation. Otherwise it runs the base handling and then either starts an association for the
 * new id or finishes sign-in when the app already reports a Facebook connection. A profile error
 * shows Facebook's message and finishes sign-in.
 */
package unnamed;

import com.facebook.FacebookRequestError;
import com.facebook.model.GraphUser;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.SettingsLoginActivity;

/**
 * Handles Facebook callbacks for SIGN-IN
 */
public class FacebookLoginCallback extends FacebookLoginController {

    public FacebookLoginCallback(AbstractActivity activity) {
        super(activity);
    }

    @Override
    protected void onProfileFetched(GraphUser user) {
        String fbId = user.getId();
        String uncachedUserId = getApp().getAssociatedFacebookId();
        // The cast requires this controller to belong to SettingsLoginActivity; a null activity
        // means it is gone, and nothing happens.
        SettingsLoginActivity activity = (SettingsLoginActivity) getActivity();
        if (activity != null) {
            // All four checks must hold to count as a mismatch. For example, stored "123" against
            // fetched "456" goes to confirmation with true, while a null or empty stored id takes
            // the normal path.
            if (uncachedUserId != null &&
                    uncachedUserId.length() > 0 &&
                    fbId.length() > 0 &&
                    !uncachedUserId.equalsIgnoreCase(fbId)) {
                // user mismatch
                SettingsLoginActivity.confirmFacebookLogin(activity, true);
            } else {
                // Base handling runs only on this branch, never for a mismatch.
                super.onProfileFetched(user);
                if (!getApp().isFacebookConnected()) {
                    getLogger().info("attempting associate for fb user: " + user);
                    activity.runAsyncTask(fbId, false);
                } else {
                    SettingsLoginActivity.finishSignIn(activity);
                }
            }
        }
    }

    @Override
    protected void onProfileError(FacebookRequestError requestError) {
        SettingsLoginActivity activity = (SettingsLoginActivity) getActivity();
        if (activity != null) {
            activity.showMessage(
                    "Failed to Connect",
                    "Facebook says: " + activity.getFacebookErrorMessage(requestError));
            SettingsLoginActivity.finishSignIn(activity);
        }
    }
}
