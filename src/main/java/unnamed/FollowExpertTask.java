/*
 * Follows one expert off the UI thread. onPreExecute shows progress. follow sends a
 * FollowUserRequest with the expert's order number in the background and returns its status.
 * handleFollowResult then runs on the UI thread and, when the status is 0, marks the expert
 * followed and refreshes the list.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.friends.ExpertsActivity;

import java.util.logging.Level;

public class FollowExpertTask extends AsyncTask<Void,Void,Integer> {
	final ExpertsActivity activity;
	final Competition expert;

	@Override
	protected Integer doInBackground(Void... params) {
		return follow(params);
	}

	@Override
	protected void onPostExecute(Integer status) {
		handleFollowResult(status);
	}

	public FollowExpertTask(ExpertsActivity activity, Competition expert) {
		super();
		this.activity = activity;
		this.expert = expert;
	}

	@Override
	protected void onPreExecute() {
		try {
			activity.updateProgress(true);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}

	protected Integer follow(Void... params) {
		if (expert == null) {
			activity.getLogger().severe("cannot find friend in Follow");
			// -1 covers both local failures, a null expert or a thrown exception, and it always
			// takes the failure branch, since only 0 counts as success.
			return -1;
		} else {
			try {
				FollowUserRequest request = new FollowUserRequest(activity.getApp(), expert.getOrder());
				request.execute2();
				return request.getStatus();
			} catch (Throwable e) {
				activity.getLogger().log(Level.SEVERE, "problem: ", e);
			}
		}
		return -1;
	}

	protected void handleFollowResult(Integer status)  {
		try {
			// The early return skips result handling while off screen, so the expert is not marked
			// followed, but the finally block still clears progress.
			if (!activity.isVisibleOnScreen()) {
				return;
			}
						
			boolean ok = status == 0;
			if (ok) {
				expert.setFollowing(true);
				ExpertsActivity.refreshList(activity);
			} else {
				activity.showStatusRes("Failed to Follow", StringResources.pls_try_again_later);
			}
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem: ", e);
		} finally {
			activity.updateProgress(false);
		}
	}

}
