/*
 * Runs a team lookup off the main thread and hands the result back to the activity that started
 * it. onPreExecute turns the activity's progress indicator on. doInBackground runs a
 * LocalTeamsTask and collects its franchises. onPostExecute passes those franchises and the status
 * code to the activity as an ItemCallback, then turns progress off. The activity is held only
 * weakly, so each step first checks that it still exists.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.AsyncTask;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.TreeSet;
import java.util.logging.Level;

public class AccountSyncTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Filled on the background thread and read later in deliverResult. A TreeSet with no
     * comparator keeps franchises in natural order and drops any that compare equal.
     */
    private final TreeSet<Franchise> results = new TreeSet();
    private final WeakReference<AbstractActivity> activityRef;
    private final PendingIntent pendingIntent;

    public AccountSyncTask(PendingIntent pendingIntent, AbstractActivity ref) {
        this.pendingIntent = pendingIntent;
        this.activityRef = new WeakReference(ref);
    }

    @Override
    protected void onPreExecute() {
        final AbstractActivity activity = this.activityRef.get();
        if (activity != null) {
            activity.updateProgress(true);
        }
    }

    @Override
    protected Integer doInBackground(Void... args) {
        return fetchResult(args);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    protected Integer fetchResult(final Void... args) {
        final AbstractActivity activity = this.activityRef.get();
        // -1 means no lookup ran. It is also what comes back when the lookup throws before
        // execute2 returns.
        if (activity == null) return -1;
        int status = -1;
        try {
            final LocalTeamsTask localTeamsTask = new LocalTeamsTask(activity.getApp(), pendingIntent);
            status = localTeamsTask.execute2();
            if (localTeamsTask.isOk()) {
                results.addAll(localTeamsTask.checkResult());
                // On success the status reported is getStatus(), not the execute2 value kept in
                // status.
                return localTeamsTask.getStatus();
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return status;
    }

    protected void deliverResult(final Integer result) {
        final AbstractActivity activity = this.activityRef.get();
        // When the activity is destroyed, nothing is delivered and progress stays on. The activity
        // must implement ItemCallback, or the casts below throw.
        if (activity != null && !activity.isDestroyed()) {
            ((ItemCallback)activity).onChannelSelected(new LeagueSelection(results, result));
            ((ItemCallback)activity).onPositionChanged(result);
            activity.updateProgress(false);
        }
    }
}
