/*
 * Supplies the game page's ViewPager with one fragment per entry in the activity's tabs list,
 * choosing the fragment class from each entry's type. instantiateItem records each fragment in a
 * position-keyed map, destroyItem removes it, and getFragment, refreshCurrent, getCurrentFragName
 * and preloadTabs read it. getItemId and getItemPosition tie fragments to tab entries, so the
 * pager can keep or drop them when the tabs list changes. Most pager callbacks catch, log and
 * swallow their errors.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.zalsavan.gtv.activity.game_page.AbstractGamePageFragment;
import com.zalsavan.gtv.activity.game_page.AbstractGamePageFragment.FragType;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.GamePageGameTabFragment;
import com.zalsavan.gtv.activity.game_page.GamePageGameTabMobileFragment;
import com.zalsavan.gtv.activity.game_page.GamePageWebViewFragment;

import java.util.HashMap;
import java.util.logging.Level;

//======================================================================================================================
public class TabPagerAdapter extends FragmentPagerAdapter
{
    final GamePageActivity activity;
    @SuppressLint("UseSparseArrays")
    final HashMap<Integer, BaseTabFragment> fragments = new HashMap<Integer, BaseTabFragment>();

    //------------------------------------------------------------------------------------------------------------------
    public TabPagerAdapter(final GamePageActivity _activity, final FragmentManager _mgr)
    {
        super(_mgr);
        this.activity = _activity;
    }

    @Override
    public int getCount()
    {
        return this.activity.tabs.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int pos)
    {
        // The superclass can return a fragment it already holds without calling getItem, so the
        // map is updated here on every instantiation rather than in getItem.
        final BaseTabFragment frag = (BaseTabFragment)super.instantiateItem(container, pos);
        if (frag != null)
            try
            {
                this.fragments.put(pos, frag);
                // A fragment instantiated while a service is already present is told about the
                // connection at once.
                if (this.activity.getService() != null)
                    frag.onServiceConnected();
            }
            catch (final Throwable t)
            {
                this.activity.getLogger().log(Level.SEVERE, "problem: ", t);
            }
        return frag;
    }

    @Override
    public Fragment getItem(final int pos)
    {
        AbstractGamePageFragment frag = null;
        try
        {
            // Out-of-range positions are logged and produce no fragment.
            if ((pos < 0) || (pos >= this.activity.tabs.size()))
            {
                this.activity.getLogger().severe("asked for item OUTSIDE of known tab types: " + pos);
                return null;
            }
            TabEntry tabEntry = this.activity.tabs.get(pos);
            switch (tabEntry.fragType)
            {
                // Game types get their own fragment classes; PREVIEW, RECAP, STATS and GRAPH
                // become web-view fragments built with the tab's title.
                case GAME_MOBILE:
                    frag = new GamePageGameTabMobileFragment(tabEntry.fragType.getType(), this.activity.gameId);
                    break;
                case GAME_TABLET:
                    frag = new GamePageGameTabFragment(tabEntry.fragType.getType(), this.activity.gameId);
                    break;
                case PREVIEW:
                case RECAP:
                case STATS:
                case GRAPH:
                {
                    String title = this.activity.getTabTitle(tabEntry.fragType.getType(), tabEntry);
                    frag = new GamePageWebViewFragment(tabEntry.fragType.getType(), title, this.activity.gameId, this.activity.getApp());
                    break;
                }
                // DYNAMIC differs from the other web tabs only in also passing the entry's
                // resource number.
                case DYNAMIC:
                {
                    String title = this.activity.getTabTitle(tabEntry.fragType.getType(), tabEntry);
                    frag = new GamePageWebViewFragment(tabEntry.fragType.getType(), title, this.activity.gameId, this.activity.getApp(), tabEntry.dynamicResNum);
                    break;
                }
                // An unknown type leaves frag null, and the creation line below is still logged
                // for it.
                default:
                {
                    this.activity.getLogger().severe("unknown game frag type: " + pos);
                    frag = null;
                    break;
                }
            }
            this.activity.getLogger().info("created frag type: " + tabEntry.getTabKey() + " at pos: " + pos);
            return frag;
        }
        catch (final Throwable t)
        {
            this.activity.getLogger().log(Level.SEVERE, "problem: ", t);
            // Returns whatever was built before the error, which may be null.
            return frag;
        }
    }

    @Override
    public void destroyItem(final ViewGroup _container, final int _pos, final Object _frag)
    {
        try
        {
            // The map entry is removed first; if it differs from the pager's own fragment, that is
            // only logged and the pager's fragment is the one destroyed.
            final BaseTabFragment frag = this.fragments.remove(_pos);
            if ((frag != null) && (frag != _frag))
                this.activity.getLogger().severe("different fragment removed from map vs. superclass calls:  map/super: " + frag + "/" + _frag);
            this.activity.getLogger().info("destroying frag pos/name: " + _pos + "/" + frag);
            // The superclass only detaches the fragment; the steps below remove it through the
            // activity's fragment manager so it is not kept for reattaching.
            super.destroyItem(_container, _pos, _frag);

            if (_frag != null)
            {
                final BaseTabFragment tabFrag = (BaseTabFragment)_frag;
                Fragment gameFrag = tabFrag;

                final FragmentManager mgr = this.activity.getSupportFragmentManager();
                final String fragTag = tabFrag.getTag();
                // The fragment is looked up by its tag; if the manager holds a different fragment
                // under that tag, that fragment is removed instead.
                final Fragment foundFrag = mgr.findFragmentByTag(fragTag);
                if (foundFrag != null)
                {
                    if (foundFrag == gameFrag)
                        this.activity.getLogger().info("removing fragment via manager: " + foundFrag + "/" + fragTag);
                    else
                    {
                        this.activity.getLogger().severe("removing game frag: " + gameFrag + "/" + fragTag + ", and found: " + foundFrag + " which is not same.  removing found.");
                        gameFrag = foundFrag;
                    }
                    final FragmentTransaction ft = mgr.beginTransaction();
                    ft.remove(gameFrag);
                    // commitAllowingStateLoss lets the removal go through even after the
                    // activity's state has been saved.
                    ft.commitAllowingStateLoss();
                }
            }
        }
        catch (final Throwable t)
        {
            this.activity.getLogger().log(Level.SEVERE, "problem destroying game tab: ", t);
        }
    }

    @Override
    public CharSequence getPageTitle(final int pos)
    {
        try
        {
            // Positions past the end fall back to "???". A negative position makes the list lookup
            // throw, and the catch also turns that into "???".
            if (pos < this.activity.tabs.size())
                return this.activity.tabs.get(pos).getTitle();
        }
        catch (final Throwable t)
        {
            this.activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return "???";
    }

    @Override
    public long getItemId(final int pos)
    {
        // Positions past the end give -1; the id comes from the entry's type and resource number,
        // so a tab keeps its id when it moves.
        return pos < this.activity.tabs.size() ? this.activity.tabs.get(pos).getItemId() : -1;
    }

    @Override
    public int getItemPosition(final Object _frag)
    {
        try
        {

            // Finds the first tab whose type matches the fragment's and, for DYNAMIC tabs, whose
            // resource number also matches.
            final TabFragment ng = (TabFragment)_frag;
            final FragType type = FragType.fromType(ng.getFragTypeNum());
            
            int pos = 0;
            boolean found = false;

            for (TabEntry entry : this.activity.tabs)
            {
                if (entry.fragType != type)
                {
                    found = false;
                }
                else if (type == FragType.DYNAMIC && entry.dynamicResNum != ng.getDynamicResNum())
                {
                    found = false;
                }
                else
                {
                    found = true;
                }

                if (found)
                    break;
                
                pos++;
            }
            
            if (!found)
                pos = -1;

            if (pos < 0)
                return POSITION_NONE;

            // The fragment is kept only if it is the very one mapped at the matching position. For
            // example, if its tab moved from position 2 to 1, the map still holds it at 2, so it
            // gets POSITION_NONE and is rebuilt.
            BaseTabFragment posFrag = this.fragments.get(pos);
            if ((posFrag != null) && (posFrag == _frag))
            {
                return POSITION_UNCHANGED;
            }
        
            return POSITION_NONE;
        }
        catch (final Throwable t)
        {
            this.activity.getLogger().log(Level.SEVERE, "problem: ", t);
            // On error the fragment is left where it is.
            return POSITION_UNCHANGED;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public BaseTabFragment getFragment(final int pos)
    {
        return this.fragments.get(pos);
    }

    //------------------------------------------------------------------------------------------------------------------
    public BaseTabFragment refreshCurrent(final boolean force)
    {
        // Refreshes and returns the fragment at the pager's current item when one is instantiated
        // there. It returns null otherwise, and logs only when the position is out of range.
        BaseTabFragment curFrag = null;
        try
        {
            final int curPos = this.activity.pager.getCurrentItem();
            final BaseTabFragment posFrag = getFragment(curPos);
            if (posFrag != null)
            {
                posFrag.doRefresh(force);
            }
            else
            {
                if ((curPos < 0) || (curPos >= this.activity.tabs.size()))
                {
                    this.activity.getLogger().severe("cannot get current frag for out-of-bounds index: " + curPos);
                    return null;
                }
            }
            curFrag = posFrag;
        }
        catch (final Throwable t)
        {
            this.activity.getLogger().log(Level.SEVERE, "Cannot refresh current frag: ", t);
        }
        return curFrag;
    }

    //------------------------------------------------------------------------------------------------------------------
    public String getCurrentFragName()
    {
        final Integer curPos = this.activity.pager.getCurrentItem();
        final BaseTabFragment curFrag = this.fragments.get(curPos);
        if (curFrag == null)
            return "";
        // Returns an empty string when no fragment is instantiated at the current item; the cast
        // requires every tracked fragment to implement TabFragment.
        return ((TabFragment)curFrag).getFragName();
    }

    //------------------------------------------------------------------------------------------------------------------
    public int indexOfTab(final String tabKey)
    {
        // Linear search by getTabKey that returns the first match, or -1 when no tab has the key.
        int i = 0;
        for (final TabEntry e : this.activity.tabs)
        {
            if (e.getTabKey().equals(tabKey))
                return i;
            i++;
        }
        return -1;
    }

    //------------------------------------------------------------------------------------------------------------------
    public void preloadTabs()
    {
        try
        {
            // Only instantiated fragments are preloaded, and game and graph types are skipped.
            for (BaseTabFragment f : this.fragments.values())
            {
                final TabFragment tabFrag = (TabFragment)f;
                // game and graph tabs are not prefetched
                if ((FragType.GAME_MOBILE.getType() == tabFrag.getFragTypeNum()) || (FragType.GAME_TABLET.getType() == tabFrag.getFragTypeNum()) || isGraphFrag(tabFrag))
                    continue;
                // Prefetch mode surrounds a non-forced refresh and is cleared in finally. A
                // refresh error skips only that fragment, while a failed cast above aborts the
                // rest of the loop through the outer catch.
                tabFrag.isPrefetch(true);
                try
                {
                    f.doRefresh(false);
                }
                catch (final Throwable t)
                {
                    this.activity.getLogger().log(Level.SEVERE, "Cannot refresh during preload: ", t);
                }
                finally
                {
                    tabFrag.isPrefetch(false);
                }
            }
        }
        catch (final Throwable t)
        {
            this.activity.getLogger().log(Level.SEVERE, "Cannot preload: ", t);
        }
    }

    private boolean isGraphFrag(final TabFragment tabFrag)
    {
        return FragType.GRAPH.getType() == tabFrag.getFragTypeNum();
    }

}
