/*
 * Reads the tapped view's ExpertProfile tag. When the user is logged out or the friend is not yet
 * followed, it starts a FollowFriendTask; otherwise it opens that friend's profile. An untagged
 * view or a missing or destroyed activity ends the tap with nothing done.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.FriendFollowersFragment;

import java.util.logging.Level;

public class FriendFollowersClickListener implements View.OnClickListener {
	final FriendFollowersFragment fragment;

	public FriendFollowersClickListener(FriendFollowersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			ExpertProfile friend = (ExpertProfile) v.getTag();
			if (friend == null) {
				return;
			}
			AbstractActivity activity = fragment.getFragsActivity();
			if (activity == null || activity.isDestroyed()) {
				return;
			}

			if (!activity.getApp().isLoggedIn() || !friend.isFollowed()) {
				new FollowFriendTask(fragment, friend).execute();
			} else {
				activity.launchUserProfile(friend.getUid());
			}
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem clicking unfollow: ", e);
		}
	}

}
