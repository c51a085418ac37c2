/*
 * A page-change listener that, when a tab is selected, refreshes the adapter's current fragment
 * without forcing. It then passes that fragment, or null if none is instantiated, to the
 * activity's trackCurrentFragment. The pager's current item decides which fragment is refreshed;
 * the selected position is only logged.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;

import java.util.logging.Level;

//======================================================================================================================
public class TabSelectListener extends ViewPager.SimpleOnPageChangeListener
{
    final GamePageActivity activity;

    public TabSelectListener(final GamePageActivity _activity)
    {
        super();
        this.activity = _activity;
    }

    @Override
    public void onPageSelected(final int pos)
    {
        try
        {
            BaseTabFragment curFrag = this.activity.pagerAdapter.refreshCurrent(false);
            this.activity.getLogger().info("selected tab: " + pos);

            this.activity.trackCurrentFragment(curFrag);
        }
        catch (final Throwable t)
        {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
