/*
 * A League that holds an activity and counts as active on any date; the remaining league fields
 * are passed unchanged to the superclass.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.Date;

public class ActivityPinnedItemAlt extends League {

    final AbstractActivity activity;

    public ActivityPinnedItemAlt(AbstractActivity activity, SportEvent sport, String slug, int id, String name, String shortName, int displayOrder, String groupName, boolean isTeam) {
        super(sport, slug, id, name, shortName, displayOrder, groupName, isTeam);
        this.activity = activity;
    }

    @Override
    public boolean isActiveOn(Date date) {
        // Because this is always true, this item sorts with the active leagues and then by display
        // order.
        return true;
    }

}
