/*
 * Orders Integer column codes by absolute value, so codes group by their distance from 0. When two
 * codes have the same magnitude, the positive one comes first.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.Comparator;

public class AbsoluteCodeComparator implements Comparator {
    final GuideActivity activity;

    public AbsoluteCodeComparator(GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int compare(final Object object1, final Object object2) {
        return compareAbsolute((Integer) object1, (Integer) object2);
    }

    /**
     * Worked example: the codes -2, 1, -1, 0 sort as 0, 1, -1, -2. For 1 against -1 both
     * magnitudes are 1, so the result is 1.compareTo(-1) > 0 when chk1 is -1.
     */
    public int compareAbsolute(final Integer chk1, final Integer chk2) {
        final Integer val1 = Integer.valueOf(Math.abs(chk1.intValue()));
        final Integer val2 = Integer.valueOf(Math.abs(chk2.intValue()));
        final int compValue = val1.compareTo(val2);
        // on equal magnitude the positive code sorts first
        return compValue == 0 ? chk2.compareTo(chk1) : compValue;
    }

}
