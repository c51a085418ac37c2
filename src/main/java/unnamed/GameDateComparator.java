/*
 * Orders games for a list. Games relevant to the comparator's id set come first, then higher
 * computeGec values, then ascending date strings. The id set and the comparison entry point come
 * from GameIdComparator.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;

import java.util.Map;

public class GameDateComparator extends GameIdComparator {

    public GameDateComparator(final App app, Map<Integer, GameData> list) {
        super(app, list);
    }

    public GameDateComparator(final AbstractActivity activity) {
        super(activity);
    }

    @Override
    protected int compareGames(final GameData lhs, final GameData rhs) {

        // Comparing rhs with lhs reverses Boolean order, so relevant (true) games sort first.
        int gecCompare = Boolean.valueOf(rhs.isRelevantTo(getGameIds())).compareTo(lhs.isRelevantTo(getGameIds()));

        if(gecCompare == 0) {
            final Integer lhsGecInt = lhs.computeGec(getGameIds());
            final Integer rhsGecInt = rhs.computeGec(getGameIds());
            gecCompare = rhsGecInt.compareTo(lhsGecInt);

            if(gecCompare == 0) {
                gecCompare = lhs.getDateString().compareTo(rhs.getDateString());
            }
        }

        return gecCompare;
    }

}
