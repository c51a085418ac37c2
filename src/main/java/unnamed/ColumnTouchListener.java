/*
 * Handles touches on the column scroll view. One touch event is swallowed after a pending scroll,
 * and the gesture detector gets the next chance to consume the event. On finger-up or cancel, the
 * view snaps to the nearest whole column.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.zalsavan.gtv.view.HorizColumnScroll;

import java.util.logging.Level;

public class ColumnTouchListener implements View.OnTouchListener {

    final HorizColumnScroll scrollView;

    private ColumnTouchListener(HorizColumnScroll onerous) {
        this.scrollView = onerous;
    }

    public ColumnTouchListener(HorizColumnScroll horizColumnScroll, InvalidateRunnable invalidateRunnable) {
        this(horizColumnScroll);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            // The pending flag consumes exactly one event and clears itself, so the next event
            // goes through normally.
            if (HorizColumnScroll.isScrollPending(this.scrollView)) {
                HorizColumnScroll.setScrollPending(this.scrollView, false);
                return true;
            }
            if (HorizColumnScroll.getGestureDetector(this.scrollView).onTouchEvent(motionEvent)) {
                return true;
            }
            // Actions 1 and 3 are MotionEvent.ACTION_UP and ACTION_CANCEL, so a lifted or
            // cancelled drag both snap.
            if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                // column under the current scroll offset, in whole column widths
                int round = Math.round(((float) this.scrollView.getScrollX()) / (this.scrollView.getMeasuredWidth() / HorizColumnScroll.getVisibleListCount(this.scrollView)));
                int leftColumn = HorizColumnScroll.getLeftColumn(this.scrollView);
                // With a measured width of 800 and 4 visible, each column is 200 pixels wide, so
                // scrollX 450 gives 2.25, which rounds to column 2. The move starts from the
                // current leftColumn.
                HorizColumnScroll.moveColumns(this.scrollView, leftColumn, round);
                return true;
            } else if (motionEvent.getAction() != 0) {
                return false;
            } else {
                HorizColumnScroll.hideColumnArrows(this.scrollView);
                return false;
            }
        } catch (Throwable t) {
        this.scrollView.getLogger().log(Level.SEVERE, "problem: ", t);
            return false;
        }
    }
}
