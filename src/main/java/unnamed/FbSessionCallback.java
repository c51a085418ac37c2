/*
 * Logs each Facebook session state change through the fragment's logger and takes no other action.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.zalsavan.gtv.activity.friends.AddFriendsFragment;

public class FbSessionCallback implements StatusCallback {

	final AddFriendsFragment fragment;
	
	public FbSessionCallback(AddFriendsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		fragment.getLogger().info("fb session state: " + state);
	}
}
