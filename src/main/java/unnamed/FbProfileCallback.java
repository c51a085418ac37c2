/*
 * Decides the next step after the Facebook profile is fetched, based on the app's stored Facebook
 * state. An empty social id stops the flow. An unassociated app runs the activity's async task
 * with the id. An association with a different id triggers re-association, and a matching id
 * starts a refresh. A profile error shows a message and closes the activity.
 */
package unnamed;

import com.facebook.FacebookRequestError;
import com.facebook.model.GraphUser;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

public class FbProfileCallback extends FacebookLoginController {

	public FbProfileCallback(AbstractActivity activity) {
        super(activity);
    }

	@Override
	protected void onProfileFetched(GraphUser fbUser) {
		super.onProfileFetched(fbUser);
		String thisUserId = getApp().getFacebookSocialId(); 
		if ((thisUserId == null) || (thisUserId.length() == 0)) {
			getLogger().severe("AddFbFriends profile success finds empty social id!");
			return;
		}
		
		// The cast assumes the owning activity is an AddFbFriendsActivity.
		AddFbFriendsActivity activity = (AddFbFriendsActivity) getActivity();
		if (activity == null) {
			return;
		}
		
		if (!getApp().isFacebookAssociated()) {
			getLogger().info("attempting associate for fb user: " + fbUser);
            activity.runAsyncTask(thisUserId, false);
        } else {
            String associatedSocialId = getApp().getAssociatedSocialId();

            // equals is called on the stored id, so it must not be null once the app reports an
            // association.
            if (!associatedSocialId.equals(thisUserId)) {
            	getLogger().info("attempting re-associate for fb user: " + fbUser);
                reassociateUser(thisUserId, activity, associatedSocialId);

            } else {
            	AddFbFriendsActivity.startRefreshFrom(activity);
            }
        }
	}

	@Override
	protected void onProfileError(FacebookRequestError error) {
		AbstractActivity activity = getActivity();
		if (activity != null) {
			activity.showMessage("Failed to Connect", "Facebook says: " + activity.getFacebookErrorMessage(error));
			// The activity is closed right after the error message is shown.
			activity.finish();
		}
	}

}
