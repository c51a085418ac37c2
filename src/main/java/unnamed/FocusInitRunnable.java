/*
 * Sets the guide's initial column focus once the horizontal column scroll has been laid out,
 * polling through the activity's handler. Each failed check posts a fresh instance 100 ms later
 * with the attempt count raised by one, so the count travels with the chain of runnables. It stops
 * early on initialScrollDone, which ScrollRetryRunnable sets, and asks the activity for the column
 * index of the target id.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class FocusInitRunnable implements Runnable {
    final GuideActivity activity;
    private int attempt;
    private final Integer targetId;
    private boolean requestFocus;

    /**
     * Used only for retries; carries the attempt count and target id forward.
     */
    private FocusInitRunnable(GuideActivity activity, int attempt, Integer ID, boolean doRequestFocus) {
        this.attempt = 0;
        this.activity = activity;
        this.attempt = attempt;
        this.targetId = ID;
        this.requestFocus = doRequestFocus;
    }

    /**
     * Starts a chain at attempt 0 with no target id.
     */
    public FocusInitRunnable(GuideActivity activity, boolean b) {
        this.attempt = 0;
        this.activity = activity;
        this.targetId = null;
        this.requestFocus = b;
    }

    private void completeFocus() {
    }

    public void run() {
        try {
            if(activity.isDestroyed()) {
                return;
            }
            if(activity.initialScrollDone) {
                completeFocus();
                return;
            }
            // Attempts 0 to 8 may retry; from attempt 9 it focuses without waiting for layout,
            // capping the wait at about 900 ms of delays.
            if(attempt > 8) {
                activity.focusColumnIndexFor(targetId);
                completeFocus();
                return;
            }
            int numCols = activity.columnScroll.getSize();
            // When all columns fit on screen, there is no scrolling width to check.
            if(numCols <= activity.columnScroll.getColumnCount()) {
                activity.focusColumnIndexFor(targetId);
                completeFocus();
                return;
            }
            int actualWidth = activity.columnScroll.getContainer().getMeasuredWidth();
            int expectedWidth = numCols * activity.columnScroll.getColumnWidth();
            // Example: 6 columns of 250 px expect 1500; a measured 1420 differs by 80, over the 50
            // px tolerance, so it retries.
            if(Math.abs(actualWidth - expectedWidth) > 50) {
                activity.getLogger().warning("after foc-ini delay " + attempt + ", have hscroll width: " + actualWidth + " != sum of columns: "
                        + expectedWidth + "; trying again in 100 millis");
                activity.getHandler().postDelayed(new FocusInitRunnable(activity, attempt+1, targetId, requestFocus), 100L);
                return;
            }
            int idx = activity.focusColumnIndexFor(targetId);
            boolean isFocused = false;
            // Signed-out users stop after the focus call; signed-in users also need the first row
            // of the focused column to hold focus.
            if(activity.getApp().isSignedIn()) {
                ListView list = activity.columnScroll.getColumnList(idx);
                if(list == null) {
                    activity.getLogger().warning("cannot find list for target focus: " + idx);
                    return;
                }
                View focusItem = list.getChildAt(0);
                if(focusItem != null && focusItem.hasFocus())
                    isFocused = true;
                if (isFocused) {
                    return;
                }
                activity.getLogger().warning("after foc-ini delay " + attempt + ", focus not found; trying again in 100 millis");
                activity.getHandler().postDelayed(new FocusInitRunnable(activity, attempt+1, targetId, requestFocus), 100L);
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }
}
