/*
 * Orders League objects by ascending display order, so orders 2 and 5 compare as -1; a null on
 * either side counts as equal, and non-League arguments throw ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public class ScoreOrderComparator implements Comparator
{
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByOrder((League) lhs, (League) rhs);
    }

    public int compareByOrder(League lhs, League rhs)
    {
        if(lhs == null || rhs == null) {
            return 0;
        }
        int lhsOrder = ((League) lhs).getDisplayOrder();
        int rhsOrder = ((League) rhs).getDisplayOrder();
        return ((Integer)lhsOrder).compareTo(rhsOrder);
    }
}
