/*
 * Reacts to a broadcast by making each page of the feed pager show or hide its comment box. Any
 * error is logged at SEVERE and swallowed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.activity.FeedActivity;
import com.zalsavan.gtv.activity.feed.FeedFragment;

import java.util.logging.Level;

public class CommentBoxToggleReceiver extends BroadcastReceiver {

    final FeedActivity activity;

    public CommentBoxToggleReceiver(FeedActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // The page count is read once, before the loop, so every page is checked against that
            // one figure.
            int itemCount = FeedActivity.getPagerAdapter(activity).getCount();
            for (int index = 0; index < itemCount; index++) {
                FeedFragment feedFragment = FeedActivity.getPagerAdapter(activity).getFragment(index);
                // getFragment can return null for an index. Such pages are skipped rather than
                // failing the walk.
                if (feedFragment != null) {
                    feedFragment.showHideCommentBox(activity.getActivityContext());
                }
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
