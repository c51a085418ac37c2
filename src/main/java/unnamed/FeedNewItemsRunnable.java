/*
 * Parses a new-item count string for one feed tab, caps it at 999 and passes it to
 * FeedActivity.refreshTab. Any failure is logged instead of thrown.
 */
package unnamed;

import com.zalsavan.gtv.activity.FeedActivity;

import java.util.logging.Level;

public class FeedNewItemsRunnable implements Runnable {

    final FeedActivity activity;
    final String count;
    final String index;

    public FeedNewItemsRunnable(FeedActivity gameActivity, String str, String number) {
        this.activity = gameActivity;
        this.count = str;
        this.index = number;
    }

    @Override
    public void run() {
        try {
            // A non-numeric string throws NumberFormatException here, which is logged, and no tab
            // is refreshed.
            int parsed = Integer.parseInt(count);
            // Only the upper bound is enforced. For example, "1500" becomes 999, while a negative
            // value passes through unchanged.
            int newItemsCount = (parsed > 999 ? 999 : parsed);
            activity.getLogger().info("Feed newItemsCount = " + newItemsCount + " for index: " + index);
            // Both branches pass the same number, because a count of 0 is forwarded as 0.
            if (newItemsCount == 0) {
                FeedActivity.refreshTab(activity, index, 0);
            } else {
                FeedActivity.refreshTab(activity, index, newItemsCount);
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
