/*
 * Handles Facebook profile results while linking an account from the maintenance screen. After
 * base handling, it takes the stored Facebook social id rather than the fetched user's id. It logs
 * a warning if that id is null or empty, and otherwise asks SettingsMaintAccountActivity to
 * request the account. Errors go through base handling first, then to an on-screen message when
 * the activity still exists.
 */
package unnamed;

import com.facebook.FacebookRequestError;
import com.facebook.model.GraphUser;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.SettingsMaintAccountActivity;

import java.util.logging.Level;

/**
 * Handles Facebook callbacks for account maintenance when LINKING account.
 */
public class FacebookMaintLinkCallback extends FacebookLoginController {

    public FacebookMaintLinkCallback(AbstractActivity activity) {
        super(activity);
    }

    @Override
    protected void onProfileFetched(GraphUser user) {
        super.onProfileFetched(user);

        getLogger().info("attempting associate for fb user: " + user);
        // The id comes from app storage, not from the user object passed in.
        String fbId = getApp().getStoredFacebookSocialId();
        if (fbId == null || fbId.length() == 0) {
            getLogger().log(Level.WARNING, "Attempting account associate with invalid social id");
        } else {
            SettingsMaintAccountActivity activity = (SettingsMaintAccountActivity) getActivity();
            if (activity != null) {
                SettingsMaintAccountActivity.requestAccount(activity, fbId);
            }
        }
    }

    @Override
    protected void onProfileError(FacebookRequestError requestError) {

        super.onProfileError(requestError);

        AbstractActivity activity = getActivity();
        if (activity != null) {

            activity.showMessage(
                    "Failed to Connect",
                    "Facebook says: " + activity.getFacebookErrorMessage(requestError));
        }
    }

    @Override
    public void setBusy(boolean isBusy) {
        // no-op
        SettingsMaintAccountActivity activity = (SettingsMaintAccountActivity) getActivity();
    }
}
