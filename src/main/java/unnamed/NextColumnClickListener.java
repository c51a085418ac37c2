/*
 * Handles a click on the next-column control by smooth-scrolling so that the column after the
 * leftmost visible one becomes the left edge. Any throwable is logged instead of propagated.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.view.HorizColumnScroll;

import java.util.logging.Level;

public class NextColumnClickListener implements View.OnClickListener {

    /**
     * The scroll view that is queried for positions and asked to move.
     */
    final HorizColumnScroll scrollView;

    private NextColumnClickListener(HorizColumnScroll onerous) {
        this.scrollView = onerous;
    }

    public NextColumnClickListener(HorizColumnScroll horizColumnScroll, InvalidateRunnable invalidateRunnable) {
        this(horizColumnScroll);
    }

    public void onClick(View view) {
        try {
            // The target goes through clampLeftmost, and the smooth scroll starts from the current
            // leftColumn.
            int nextColumn = this.scrollView.clampLeftmost(this.scrollView.getLeftVisibleIndex() + 1);
            // With a left visible index of 3, the target is column 4, or less if clampLeftmost
            // lowers it.
            HorizColumnScroll.moveColumns(this.scrollView, HorizColumnScroll.getLeftColumn(this.scrollView), nextColumn);
        } catch (Throwable t) {
            this.scrollView.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
