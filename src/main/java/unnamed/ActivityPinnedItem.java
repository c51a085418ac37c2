/*
 * A League that reports itself active on every date and keeps the activity it was made for; all
 * other league data goes straight to the superclass.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.Date;

public class ActivityPinnedItem extends League {

    final AbstractActivity activity;

    public ActivityPinnedItem(AbstractActivity activity, SportEvent sport, String slug, int id, String name, String shortName, int displayOrder, String groupName, boolean isTeam) {
        super(sport, slug, id, name, shortName, displayOrder, groupName, isTeam);
        this.activity = activity;
    }

    @Override
    public boolean isActiveOn(Date date) {
        // Ignores the date, so ItemOrderComparator always places this item among the active ones,
        // ordered by display order.
        return true;
    }

}
