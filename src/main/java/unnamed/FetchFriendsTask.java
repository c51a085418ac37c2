/*
 * Fetches the user's friend list from the server on a background thread, merges it into the
 * add-friends screen's state, then refreshes that screen on the UI thread. doInBackground hands
 * off to fetchFriends, which updates Friend objects looked up by social id and rebuilds the set of
 * ids of server users not yet followed. onPostExecute hands off to applyFetchResult, which
 * repopulates the list only on status 0. onPreExecute turns the progress indicator on, and
 * applyFetchResult turns it off unless the activity has already been collected. The activity is
 * held weakly so a pending task does not keep a closed screen alive.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.logging.Level;

public class FetchFriendsTask extends AsyncTask<Void, Void, Integer> {
    private final WeakReference<AbstractActivity> activityRef;

    public FetchFriendsTask(AbstractActivity activity) {
        super();
        activityRef = new WeakReference<AbstractActivity>(activity);
    }

    private AbstractActivity currentActivity() {
        return activityRef.get();
    }

    @Override
    protected void onPreExecute() {
        final AbstractActivity activity = currentActivity();
        if (null != activity) activity.updateProgress(true);
    }

    protected Integer fetchFriends(Void... unused) {
        // The constructor accepts any AbstractActivity, but this cast requires an
        // AddFbFriendsActivity.
        final AddFbFriendsActivity activity = (AddFbFriendsActivity) currentActivity();
        if (null == activity) return -1;
        // -1 is returned whenever the activity is gone or the request throws before execute2
        // returns a status.
        int status = -1;
        try {
            final FindFriendsRequest fr = new FindFriendsRequest(activity.getApp());
            status = fr.execute2();
            // Status and isOk are read separately: the merge happens only when the request reports
            // ok, while the returned status alone decides what applyFetchResult does.
            if (fr.isOk()) {
                // Cleared before the loop so the set holds only the unfollowed users from this
                // response, with nothing left over from an earlier fetch.
                AddFbFriendsActivity.getZalsavanUserIds(activity).clear();
                activity.getLogger().info("Zalsavan server reports friends: " + fr.getFriends().size());
                for (final ExpertProfile ep : fr.getFriends()) {
                    final Friend f = (Friend) AddFbFriendsActivity.getFriendsById(activity).get(ep.getSid());
                    // A profile whose social id has no Friend is skipped here, but it still enters
                    // the unfollowed set below when not followed.
                    if (null != f) {
                        f.setUid(ep.getUid());
                        f.setFollowed(ep.isFollowed());
                    }
                    if (!ep.isFollowed())
                        AddFbFriendsActivity.getZalsavanUserIds(activity).add(ep.getSid());
                }
                AddFbFriendsActivity.getFriendIds(activity).clear();
                final Set<String> ids = fr.getInvitedIds();
                // Ids from getInvitedIds mark matching friends as invited.
                for (final String s : ids) {
                    // Invited ids with no matching Friend are ignored.
                    final Friend f = (Friend) AddFbFriendsActivity.getFriendsById(activity).get(s);
                    if (null != f) f.setInvited(true);
                }
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
        return status;
    }

    protected void applyFetchResult(Integer result) {
        final AddFbFriendsActivity activity = (AddFbFriendsActivity) currentActivity();
        if (null == activity) return;
        try {
            // Returning inside the try still runs the finally, so progress is turned off even when
            // the screen is hidden or destroyed.
            if (!activity.isVisibleOnScreen()) return;
            if (activity.isDestroyed()) return;
            // Only status 0 counts as success; any other value, including -1 from fetchFriends,
            // shows the retry message.
            if (result == 0) {
                AddFbFriendsActivity.setZalsavanUsersLoaded(activity, true);
                AddFbFriendsActivity.populateFriendListFrom(activity);
            } else if (activity.isVisibleOnScreen())
                activity.showMessageWithResId("Problem Fetching Friends", StringResources.pls_try_again_later);
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            activity.updateProgress(false);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return fetchFriends(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        applyFetchResult(result);
    }
}
