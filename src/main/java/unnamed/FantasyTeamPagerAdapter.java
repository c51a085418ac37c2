/*
 * Supplies the three web tabs of the fantasy team screen (league, players, talk) to a ViewPager.
 * getItem creates new fragments. instantiateItem records whichever fragment the FragmentManager
 * returns for each position, so the fields always point at the live instances. Other code reaches
 * the current tab through those fields to refresh it, to fetch the talk tab or to reset every
 * tab's refreshed-once flag. Positions 0, 1 and 2 are tied to the same tabs in every switch.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalsavan.gtv.activity.fantasy.FantasyTeamActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyTeamWebFragment;

import java.util.logging.Level;

public class FantasyTeamPagerAdapter extends FragmentPagerAdapter {

    final FantasyTeamActivity activity;

    /**
     * Null until instantiateItem has run for the matching position. Every reader checks for null
     * or passes a possibly null value on.
     */
    private FantasyTeamWebFragment leagueFragment;
    private FantasyTeamWebFragment playerFragment;
    private FantasyTeamWebFragment talkFragment;

    public FantasyTeamPagerAdapter(FantasyTeamActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        activity.getLogger().info("instantiating " + position);
        // super may return a fragment the FragmentManager restored rather than one from getItem,
        // so the fields are set here and not in getItem.
        BaseTabFragment frag = (BaseTabFragment) super.instantiateItem(viewGroup, position);
        try {
            switch (position) {
                case 0: {
                    leagueFragment = (FantasyTeamWebFragment) frag;
                    break;
                }
                case 1: {
                    playerFragment = (FantasyTeamWebFragment) frag;
                    break;
                }
                case 2: {
                    talkFragment = (FantasyTeamWebFragment) frag;
                    break;
                }
            }
            // A tab created after the service is already connected is told so at once. Without
            // this call it would not learn of a connection that happened earlier.
            if (activity.getService() != null) {
                frag.onServiceConnected();
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return frag;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 to 2 is logged and returns null.
        FantasyTeamWebFragment frag = null;
        switch (position) {
            case 0: {
                frag = new FantasyTeamWebFragment(FantasyTeamWebFragment.PageType.PAGE_TYPE_LEAGUE, FantasyTeamActivity.getTeamId(activity));
                break;
            }
            case 1: {
                frag = new FantasyTeamWebFragment(FantasyTeamWebFragment.PageType.PAGE_TYPE_PLAYER, FantasyTeamActivity.getTeamId(activity));
                break;
            }
            case 2: {
                frag = new FantasyTeamWebFragment(FantasyTeamWebFragment.PageType.PAGE_TYPE_TALK, FantasyTeamActivity.getTeamId(activity));
                break;
            }
            default: {
                activity.getLogger().severe("unexpected tab call for: " + position);
                break;
            }
        }

        return frag;
    }

    @Override
    public int getCount() {
        // The tab count follows the size of the activity's FANT_TABS enum, while the switches here
        // handle only positions 0 to 2.
        return FantasyTeamActivity.FANT_TABS.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions outside 0 to 2 get the placeholder "???".
        String title = "???";
        switch (position) {
            case 0: {
                title = "LEAGUE";
                break;
            }
            case 1: {
                title = "PLAYERS";
                break;
            }
            case 2: {
                title = "SMACK TALK";
                break;
            }
        }

        return title;
    }

    public static FantasyTeamWebFragment getTalkFragment(FantasyTeamPagerAdapter adapter) {
        return adapter.talkFragment;
    }

    public void refreshCurrentPage() {
        // The index is read only for the log lines. The fragment itself comes from
        // getCurrentFragment.
        Integer index = FantasyTeamActivity.getPager(activity).getCurrentItem();

        activity.getLogger().info("fantasy team page calling frag refresh: " + index);

        BaseTabFragment frag = getCurrentFragment();

        if (frag != null) {
            frag.doRefresh(false);
        } else {
            activity.getLogger().info("no frag refresh--not found: " + index);
        }
    }

    public BaseTabFragment getCurrentFragment() {
        int selectedPage = FantasyTeamActivity.getPager(activity).getCurrentItem();

        BaseTabFragment frag = getFragmentAt(selectedPage);

        return frag;
    }


    /**
     * Maps a pager index to the stored fragment. An unknown index is logged and returns null, and
     * so does a known tab that has not been instantiated yet.
     */
    private BaseTabFragment getFragmentAt(Integer index) {
        FantasyTeamWebFragment frag = null;
        switch (index) {
            case 0: {
                frag = leagueFragment;
                break;
            }
            case 1: {
                frag = playerFragment;
                break;
            }
            case 2: {
                frag = talkFragment;
                break;
            }
            default: {
                activity.getLogger().severe("unknown fant team index: " + index);
                break;
            }
        }

        return frag;
    }

    /**
     * Resets the refreshed-once flag on each tab that exists, so every tab counts as not yet
     * refreshed again.
     */
    public void clearRefreshFlags() {

        if (leagueFragment != null) {
            leagueFragment.hasRefreshedOnce(false);
        }

        if (playerFragment != null) {
            playerFragment.hasRefreshedOnce(false);
        }

        if (talkFragment != null) {
            talkFragment.hasRefreshedOnce(false);
        }
    }

}
