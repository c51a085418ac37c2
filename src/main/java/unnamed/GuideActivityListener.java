/*
 * Forwards IndexListener callbacks to the activity. A range change scrolls left, a range removal
 * scrolls right, and a selection passes its index to focusCodeIfPresent. The range callbacks'
 * arguments are not used.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;

public class GuideActivityListener implements IndexListener {
    final GuideActivity activity;

    public GuideActivityListener(GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(final int selectedIndex, final int totalSize) {
        activity.scrollLeftInstance();
    }

    @Override
    public void onRangeRemoved(final int selectedIndex, final int totalSize) {
        activity.scrollRightInstance();
    }

    @Override
    public void onSelected(final int selectedIndex) {
        activity.focusCodeIfPresent(selectedIndex);
    }
}
