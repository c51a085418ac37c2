/*
 * Sends a follow request for one friend's user id in the background. On the UI thread it then
 * marks the friend as followed, redraws the list and records an analytics event, or else shows a
 * failure status. Progress is turned on before the request. It is turned off, and the invite
 * buttons re-enabled, in a finally, so this happens on every path through applyFollowResult. Both
 * the activity and the friend are held strongly.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

import java.util.logging.Level;

public class FollowFbFriendTask extends AsyncTask<Void, Void, Integer> {
    final AddFbFriendsActivity activity;
    final Friend friend;

    public FollowFbFriendTask(AddFbFriendsActivity ac, Friend f) {
        super();
        this.activity = ac;
        this.friend = f;
    }

    @Override
    protected void onPreExecute() {
        activity.updateProgress(true);
    }

    protected Integer followFriend(Void... nothing) {
        // A null friend yields -1 before any request is made, so applyFollowResult shows the
        // failure status.
        if (friend == null) {
            activity.getLogger().severe("cannot find friend in Unfollow");
            return -1;
        }
        int status = -1;
        try {
            final FollowUserRequest feedback = new FollowUserRequest(activity.getApp(), friend.getUid());
            feedback.execute2();
            // The result is the request's getStatus rather than execute2's return value; it stays
            // -1 if construction or execution throws.
            status = feedback.getStatus();
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
        return status;
    }

    protected void applyFollowResult(Integer result) {
        try {
            if (!activity.isVisibleOnScreen()) return;
            if (activity.isDestroyed()) return;
            // Only status 0 counts as success.
            if (result == 0) {
                friend.setFollowing(true);
                AddFbFriendsActivity.getFriendAdapter(activity).notifyDataSetChanged();
                activity.getApp().trackEvent("friends", "follow", "facebook", 0L);
            } else
                activity.showStatusRes("Failed to Follow", StringResources.pls_try_again_later);
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            activity.updateProgress(false);
            AddFbFriendsActivity.enableInviteButtonsFrom(activity);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return followFriend(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        applyFollowResult(result);
    }
}
