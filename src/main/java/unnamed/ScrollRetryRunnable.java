/*
 * Scrolls the guide's column scroll to a position once its layout width is settled, retrying
 * through the activity's handler every 100 ms with a new instance and a raised attempt count.
 * Every path except a retry scrolls and sets initialScrollDone, which FocusInitRunnable checks to
 * stop its own polling.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;

public class ScrollRetryRunnable implements Runnable {
    final GuideActivity activity;
    private final int attempt;
    private final int position;
    private final boolean animate;

    public ScrollRetryRunnable(GuideActivity activity, int attempt, int position, boolean animate) {
        this.activity = activity;
        this.attempt = attempt;
        this.position = position;
        this.animate = animate;
    }

    public void run() {
        // From attempt 9 it scrolls without waiting any longer.
        if(attempt > 8) {
            activity.getLogger().warning("after 8 attempts, giving up waiting and scrolling as best we can... ");
            activity.columnScroll.scrollToIndex(position, animate);
            activity.initialScrollDone = true;
            return;
        }
        // When the activity is not visible on screen, the width check is skipped.
        if(!activity.isVisibleOnScreen()) {
            activity.getLogger().info("scrollAttempt to: " + position);
            activity.columnScroll.scrollToIndex(position, animate);
            activity.initialScrollDone = true;
            return;
        }
        int numCols = activity.columnScroll.getSize();
        if(numCols <= activity.columnScroll.getColumnCount()) {
            activity.getLogger().info("scrollAttempt to: " + position);
            activity.columnScroll.scrollToIndex(position, animate);
            activity.initialScrollDone = true;
            return;
        }
        int actualWidth = activity.columnScroll.getContainer().getMeasuredWidth();
        int expectedWidth = numCols * activity.columnScroll.getColumnWidth();
        // A width more than 50 px off columns times column width means layout is not done; retries
        // never animate.
        if(Math.abs(actualWidth - expectedWidth) > 50) {
            activity.getLogger().warning("after delay " + attempt + ", have hscroll width " + actualWidth + " != sum of columns: "
                    + expectedWidth + "; trying again in 100 millis");
            activity.getHandler().postDelayed(new ScrollRetryRunnable(activity, attempt+1, position, false), 100L);
            return;
        }
        activity.getLogger().info("scrollAttempt to: " + position);
        activity.columnScroll.scrollToIndex(position, animate);
        activity.initialScrollDone = true;
    }
}
