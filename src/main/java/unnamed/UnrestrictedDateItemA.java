/*
 * League whose isActiveOn returns true for every date, including null, because the argument is
 * ignored. It also keeps a reference to the activity it was created for.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.Date;

public class UnrestrictedDateItemA extends League {

    final AbstractActivity activity;

    public UnrestrictedDateItemA(AbstractActivity gameActivity, SportEvent sport,
                                 String en, int id, String sbid, String name,
                                 int order, String abbrev, boolean preload) {
        super(sport, en, id, sbid, name, order, abbrev, preload);
        this.activity = gameActivity;
    }

    @Override
    public boolean isActiveOn(Date date) {
        return true;
    }
}
