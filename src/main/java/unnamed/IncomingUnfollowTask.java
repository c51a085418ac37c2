/*
 * Unfollows a friend from the incoming fragment. The background step sends a FollowUserRequest
 * with the friend's uid and a true flag, which FollowFriendTask does not pass, and returns the
 * status or -1. When the status is 0, the UI-thread step removes the friend from the fragment's
 * friends list, refreshes and records an unfollow event. Other statuses show a retry message.
 * Progress shown in onPreExecute is cleared on every path that finds a live activity.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.FriendIncomingFragment;
import com.zalsavan.gtv.activity.friends.FriendsActivity;

import java.util.logging.Level;

public class IncomingUnfollowTask extends AsyncTask<Void,Void,Integer> {
	final FriendIncomingFragment fragment;
	final ExpertProfile friend;

	@Override
	protected Integer doInBackground(Void... params) {
		return unfollow(params);
	}

	@Override
	protected void onPostExecute(Integer status) {
		handleUnfollowResult(status);
	}

	public IncomingUnfollowTask(FriendIncomingFragment fragment, ExpertProfile friend) {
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

	protected Integer unfollow(Void... params) {
		if (friend == null) {
			fragment.getLogger().severe("cannot find friend in Unfollow");
			// A null friend is logged and returns -1 without any network call.
			return -1;
		} else {
			AbstractActivity activity = fragment.getFragsActivity();
			if (activity == null || activity.isDestroyed()) {
				return -1;
			}
			try {
				FollowUserRequest request = new FollowUserRequest(activity.getApp(), friend.getUid(), true);
				request.execute2();
				return request.getStatus();
			} catch (Throwable e) {
				fragment.getLogger().log(Level.SEVERE, "problem: ", e);
			}
		}
		return -1;
	}

	protected void handleUnfollowResult(Integer status)  {
		FriendsActivity activity = (FriendsActivity) fragment.getFragsActivity();
		if (activity == null || activity.isDestroyed()) {
			return;
		}
		// Off screen, the result is dropped before the try, so the list is not updated; progress
		// is still turned off.
		if (!activity.isVisibleOnScreen()) {
			activity.updateProgress(false);
			return;
		}
		
		try {			
			boolean ok = status == 0;
			if (ok) {
				// remove drops the first entry equal to friend. If none matches, the list stays
				// unchanged, but the refresh and tracking event still run.
				fragment.friends.remove(friend);
				activity.doRefresh();
				activity.getApp().trackEvent("friends", "unfollow", "", 0);
			} else if (activity.isVisibleOnScreen()){
				activity.showStatusRes("Failed to Unfollow", StringResources.pls_try_again_later);
			}
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		} finally {
			activity.updateProgress(false);
		}
	}

}
