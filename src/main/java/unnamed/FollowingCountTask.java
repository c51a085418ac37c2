/*
 * Loads the set of followed experts off the UI thread and replaces the activity's
 * pendingColumnCodes with their uids, then on the UI thread chooses between focusing the guide and
 * showing the no-followers dialog. The background step returns the follow task's status, or -1 if
 * anything throws, and only a status of 0 is treated as success. The activity's friendsTask
 * reference is cleared after every result, even on error.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.task.FollowersTask;
import com.zalsavan.gtv.task.FollowType;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class FollowingCountTask extends AsyncTask<Void, Void, Integer> {
    final GuideActivity activity;

    public FollowingCountTask(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadFollowingCount( params);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        showFollowingCount(integer);
    }

    protected Integer loadFollowingCount(Void... v) {
        try {
            FollowersTask task = new FollowersTask(activity.getApp(), FollowType.FOLLOW_TYPE_FOLLOWING);
            task.execute2();
            // On a failed follow request the previous pendingColumnCodes stay untouched.
            if (task.isOk()) {
                Set<ExpertProfile> set = task.checkResult();
                Set<Integer> uids = new HashSet<Integer>();
                for (ExpertProfile profile : set) {
                    uids.add(profile.getUid());
                }
                activity.pendingColumnCodes.clear();
                activity.pendingColumnCodes.addAll(uids);
            }
            return task.getStatus();
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        return -1;
    }

    protected void showFollowingCount(Integer n) {
        try {
            if(activity.isDestroyed())
                return;

            // With status 0, a non-empty uid set marks the guide for focus and an empty one shows
            // the no-followers dialog.
            if (n == 0) {
                if (activity.pendingColumnCodes.size() > 0) {
                    activity.needsFocus = true;
                }
                else {
                    activity.needsFocus = false;
                    activity.showNoFollowersDialog();
                }
            }
            else {
                activity.getLogger().warning("cannot get num followers; ignoring");
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
        finally {
            activity.friendsTask = null;
        }
    }
}
