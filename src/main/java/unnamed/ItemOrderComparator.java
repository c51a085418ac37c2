/*
 * Orders leagues so that those active at the service's last refresh time come first, followed by
 * the rest in ascending display order.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.Comparator;

public class ItemOrderComparator implements Comparator {

    final ZalsavanService service;

    public ItemOrderComparator(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: each argument is cast to League, so any other type throws
        // ClassCastException.
        return compareItems((League)o1, (League)o2);
    }

    public int compareItems(League a, League b) {
        int result;

        result = 0;
        // If either argument is null the result stays 0, so the pair counts as equal.
        if ((a != null) && (b != null)) {
            // The Boolean compare is reversed to put active items first. If a is active and b is
            // not, this is false.compareTo(true), which is negative, so a sorts first.
            result = Boolean.valueOf(b.isActiveOn(service.getLastRefresh())).compareTo(a.isActiveOn(service.getLastRefresh()));
            if (result == 0) {
                result = Integer.valueOf(a.getDisplayOrder()).compareTo(b.getDisplayOrder());
            }
        }
        return result;
    }
}
