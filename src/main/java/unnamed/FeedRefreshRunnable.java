/*
 * Runnable that logs a message and then asks the feed activity to refresh. It has no catch of its
 * own, so errors reach whatever runs it.
 */
package unnamed;

import com.zalsavan.gtv.activity.FeedActivity;

public class FeedRefreshRunnable implements Runnable {

    final FeedActivity activity;

    public FeedRefreshRunnable(FeedActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void run() {
        activity.getLogger().info("refreshing in onService after delay");
        activity.doRefresh();
    }
}
