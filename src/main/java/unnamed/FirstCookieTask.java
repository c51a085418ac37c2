/*
 * Waits in the background for the app to hold a session cookie; if none arrives, it runs a
 * synchronous preferences sync, and on success the feed fragment refreshes. onPreExecute shows
 * progress, loadCookie runs on the worker thread, and applyCookieResult hides progress on the UI
 * thread. When the activity is gone or destroyed, applyCookieResult returns early and progress is
 * left as it is. The fragment is held strongly for the task's lifetime.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.feed.FeedFragment;

import java.util.logging.Level;

public class FirstCookieTask extends AsyncTask<Void, Void, Integer> {
    final FeedFragment fragment;

    public FirstCookieTask(FeedFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        final AbstractActivity activity = fragment.getFragsActivity();
        if (activity != null) activity.updateProgress(true);
    }

    protected Integer loadCookie(Void... unused) {
        final int retryIntervalMs = 100;
        final long timeoutMs = 3000;
        try {
            final AbstractActivity activity = fragment.getFragsActivity();
            if (activity == null || activity.isDestroyed()) return -1;
            // wait a while for the cookie before falling back to a sync request
            for (long i = 0; i < timeoutMs; i += retryIntervalMs) {
                if (activity.getApp().hasCookie()) break;
                Thread.sleep(retryIntervalMs);
            }
            // A cookie gives 0 without a network call; otherwise the sync's execute2 status
            // becomes the result, so 0 from either path triggers a refresh.
            return activity.getApp().hasCookie() ? 0 : new PrefsSyncTask(true, activity.getApp()).execute2();
        } catch (Throwable e) {
            this.fragment.getLogger().log(Level.SEVERE, "Cannot get first cookie: ", e);
        }
        return -1;
    }

    protected void applyCookieResult(Integer result) {
        final AbstractActivity activity = fragment.getFragsActivity();
        if (activity == null || activity.isDestroyed()) return;
        if (result == 0)
            fragment.doRefresh(false);
        else if (activity.isVisibleOnScreen())
            activity.showMessageWithResId("Cannot Contact Server", StringResources.pls_try_refresh_later);
        activity.updateProgress(false);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadCookie(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        applyCookieResult(result);
    }
}
