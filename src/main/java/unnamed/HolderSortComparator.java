/*
 * Sorts sliding-menu items by the League that each item's id indexes in the service: leagues
 * active at the server time come first, then ascending display order. The activity comes from the
 * adapter's activityRef. The result is 0 whenever the activity, service or either league is
 * missing or a lookup throws.
 */
package unnamed;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.Comparator;
import java.util.logging.Level;

class HolderSortComparator implements Comparator {
    final SlidingMenuAdapter adapter;

    HolderSortComparator(SlidingMenuAdapter slidingMenuAdapter) {
        adapter = slidingMenuAdapter;
    }

    public int compareHolders(SlidingMenuItem holder1, SlidingMenuItem holder2) {
        int i = 0;
        // If get() returns null, the pair compares as equal.
        AbstractActivity activity = (AbstractActivity) adapter.activityRef.get();
        if (activity != null) {
            try {
                IService service = activity.getService();
                if (service != null) {
                    League team = service.getTeamByIndex(holder1.getId());
                    League team2 = service.getTeamByIndex(holder2.getId());
                    if (team != null && team2 != null) {
                        // teams matching the current time come first, then by sort value
                        i = Boolean.valueOf(team2.isActiveOn(activity.getServerTime())).compareTo(Boolean.valueOf(team.isActiveOn(activity.getServerTime())));
                        if (i == 0) {
                            // Tie-break ascending, e.g. display orders 3 and 5 give a negative
                            // result.
                            i = Integer.valueOf(team.getDisplayOrder()).compareTo(Integer.valueOf(team2.getDisplayOrder()));
                        }
                    } else {
                        i = 0;
                    }
                } else {
                    i = 0;
                }
            } catch (Throwable e) {
                adapter.getLogger().log(Level.SEVERE, "problem: ", e);
            }
        }
        return i;
    }

    @Override
    public int compare(Object obj_lhs, Object obj_rhs) {
        // The casts are outside compareHolders' try, so an element that is not a SlidingMenuItem
        // throws ClassCastException.
        return compareHolders((SlidingMenuItem) obj_lhs, (SlidingMenuItem) obj_rhs);
    }
}
