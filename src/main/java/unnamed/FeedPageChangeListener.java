/*
 * Reacts to the feed pager landing on a page. It stores the page position, refreshes the current
 * fragment and records a page view for known positions. Any error is logged.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.zalsavan.gtv.activity.FeedActivity;

import java.util.logging.Level;

public class FeedPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final FeedActivity activity;

    public FeedPageChangeListener(FeedActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // The position is stored before validation, so even a position with no matching FRAGS
            // entry is saved.
            activity.getApp().setFeedPage(position);
            activity.getLogger().info("selected page: " + position);
            FeedActivity.FRAGS frags = FeedActivity.FRAGS.fromIndex(position);
            // fromIndex returns null for an unknown position, which skips both the refresh and the
            // tracking.
            if (frags != null) {
                BaseTabFragment fragment = activity.getCurrentFragment();
                if (fragment != null) {
                    // false is passed to doRefresh, and the fragment comes from getCurrentFragment
                    // rather than from the position.
                    fragment.doRefresh(false);
                }
                activity.getLogger().info("feed view tracking: " + frags.getTrack());
                activity.getApp().trackPageView(frags.getTrack());
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
