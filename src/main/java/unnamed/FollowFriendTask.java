/*
 * Follows a friend from the followers fragment. Each step fetches the fragment's activity afresh
 * and stops when it is null or destroyed, since the activity can be gone by the time a step runs.
 * The request uses the friend's uid. Status 0 marks the friend followed and refreshes the screen
 * if it is visible; other statuses show a retry message on a visible screen.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.FriendFollowersFragment;
import com.zalsavan.gtv.activity.friends.FriendsActivity;

import java.util.logging.Level;

public class FollowFriendTask extends AsyncTask<Void,Void,Integer> {
	final FriendFollowersFragment fragment;
	ExpertProfile friend;

	@Override
	protected Integer doInBackground(Void... params) {
		return follow(params);
	}

	@Override
	protected void onPostExecute(Integer status) {
		handleFollowResult(status);
	}

	public FollowFriendTask(FriendFollowersFragment fragment, ExpertProfile friend) {
		super();
		this.fragment = fragment;
		this.friend = friend;
	}

	@Override
	protected void onPreExecute() {
		try {
			AbstractActivity activity = fragment.getFragsActivity();
			if (activity != null && !activity.isDestroyed()) {
				activity.updateProgress(true);
			}
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}

	protected Integer follow(Void... params) {
		if (friend == null) {
			fragment.getLogger().severe("cannot find friend in Follow");
			return -1;
		} else {
			AbstractActivity activity = fragment.getFragsActivity();
			if (activity == null || activity.isDestroyed()) {
				// Returning -1 skips the network call; handleFollowResult later checks the
				// activity again on its own.
				return -1;
			}
			try {
				FollowUserRequest request = new FollowUserRequest(activity.getApp(), friend.getUid());
				request.execute2();
				return request.getStatus();
			} catch (Throwable e) {
				fragment.getLogger().log(Level.SEVERE, "problem: ", e);
			}
		}
		return -1;
	}

	protected void handleFollowResult(Integer status)  {
		// The cast expects the fragment to sit in a FriendsActivity. A null or destroyed activity
		// returns before the try, so the finally that clears progress does not run.
		FriendsActivity activity = (FriendsActivity) fragment.getFragsActivity();
		if (activity == null || activity.isDestroyed()) {
			return;
		}
		try {
			boolean ok = status == 0;
			if (ok) {
				// The friend is marked followed even when the screen is hidden, so a later refresh
				// shows the new state.
				friend.setFollowing(true);
				if (activity.isVisibleOnScreen()) {
					activity.doRefresh();
				}
			} else  if (activity.isVisibleOnScreen()) {
				activity.showStatusRes("Failed to Follow", StringResources.pls_try_again_later);
			}
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		} finally {
			activity.updateProgress(false);
		}
	}

}
