/*
 * Orders games for the guide. Relevant games come first. Among games with equal relevance,
 * in-progress games precede the rest; in-progress games are ordered by fewer seconds remaining,
 * and others by date string. Remaining ties put the higher getGecInt2 value first.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.data.GameData;

import java.util.Comparator;

public class GuideGameComparator extends GameIdComparator {

    public GuideGameComparator(final GuideActivity activity) {
        super(activity);
    }

    @Override
    protected int compareGames(final GameData lhs, final GameData rhs) {
        int comResult = Boolean.valueOf(rhs.isRelevantTo(getGameIds()))
                .compareTo(lhs.isRelevantTo(getGameIds()));
        if(comResult == 0) {
            String lhsDateString = lhs.getDateString();
            String rhsDateString = rhs.getDateString();

            int dateComp = 0;
            // Null dates sort first: lhs null with rhs set gives -1, the reverse gives 1, and two
            // nulls give 0.
            if(lhsDateString != null) {
                dateComp = rhsDateString != null ? lhsDateString.compareTo(rhsDateString) : 1;
            } else if(rhsDateString != null) {
                dateComp = -1;
            }

            comResult = dateComp;

            // Games in progress come before the others. Among themselves, fewer seconds
            // remaining comes first and overrides the date order.
            if(lhs.isInProgress() != rhs.isInProgress()) {
               comResult = Boolean.valueOf(rhs.isInProgress()).compareTo(lhs.isInProgress());
            } else if(lhs.isInProgress()) {
               comResult = Integer.valueOf(lhs.getSecondsRemaining())
                       .compareTo(rhs.getSecondsRemaining());
            }
            // This is reached only by games that are not in progress and have equal dates, or
            // in-progress games with equal seconds remaining.
            if(0 == comResult) {
                final Integer lhsGecInt = lhs.getGecInt2(getGameIds());
                final Integer rhsGecInt = rhs.getGecInt2(getGameIds());
                comResult = rhsGecInt.compareTo(lhsGecInt);
            }
        }
        return comResult;
    }

}
