/*
 * When the user swipes to another tab of the fantasy team screen, it saves the page index in the
 * app. It then asks the newly current tab fragment to refresh, and logs any failure instead of
 * throwing.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.zalsavan.gtv.activity.fantasy.FantasyTeamActivity;

import java.util.logging.Level;

public class FantasyTeamPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final FantasyTeamActivity activity;

    public FantasyTeamPageChangeListener(FantasyTeamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Stores the index before the refresh, so the app holds the new page even if the
            // fragment lookup fails.
            activity.getApp().setSelectedPage(position);
            activity.getLogger().info("selected page: " + position);
            BaseTabFragment frag = FantasyTeamActivity.getPagerAdapter(activity).getCurrentFragment();
            if (frag != null) {
                frag.doRefresh(false);
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

}
