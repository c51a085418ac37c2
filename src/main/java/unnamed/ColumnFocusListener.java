/*
 * Keeps the focused column of a horizontally scrolled set of columns inside the visible window.
 * When a cell, a placeholder view tagged with an Integer, or a column view gains focus, it finds
 * the column's ColumnViewHolder and reads the newly focused column index from the scroll view. It
 * compares that index with the stored focused index and, if needed, moves leftColumn so the column
 * shows at the right or left edge. After a scroll it refreshes the arrows, reports the previously
 * visible column codes, and tells the nav column listener the old and new left column. All state
 * lives on the HorizColumnScroll and is reached through its static accessors, and any throwable is
 * logged instead of propagated.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.view.HorizColumnScroll;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class ColumnFocusListener implements View.OnFocusChangeListener {

    /**
     * The scroll view whose focus index, leftColumn and listeners this listener reads and updates.
     */
    final HorizColumnScroll scrollView;

    private ColumnFocusListener(HorizColumnScroll horizColumnScroll) {
        this.scrollView = horizColumnScroll;
    }

    public ColumnFocusListener(HorizColumnScroll horizColumnScroll, InvalidateRunnable invalidateRunnable) {
        this(horizColumnScroll);
    }

    public void onFocusChange(View view, boolean hasFocus) {
        try {
            // Views with no tag are ignored entirely, whether focus is gained or lost.
            Object tag = view.getTag();
            if (tag != null) {
                ColumnViewHolder columnViewHolder = null;
                if (tag instanceof GameCellHolder) {
                    this.scrollView.getLogger().info("got focus: " + hasFocus + " for cell: " + ((GameCellHolder) tag).toString());
                    // A cell's parent is expected to carry a ColumnViewHolder tag; any other tag
                    // type makes the cast throw, and the catch below logs it.
                    View parent = (View) view.getParent();
                    if (parent != null) {
                        columnViewHolder = (ColumnViewHolder) parent.getTag();
                    }
                } else if (tag instanceof Integer) {
                    this.scrollView.getLogger().info("got focus: " + hasFocus + " for dummy: " + tag);
                    View parent = (View) view.getParent();
                    if (parent != null) {
                        columnViewHolder = (ColumnViewHolder) parent.getTag();
                    }
                }
                // With no holder from a parent, the view itself may be the column; any other tag
                // type ends here without logging.
                if (columnViewHolder == null) {
                    if (!(tag instanceof ColumnViewHolder)) {
                        return;
                    }
                    columnViewHolder = (ColumnViewHolder) view.getTag();
                }
                if (columnViewHolder == null) {
                    this.scrollView.getLogger().info("no column holder in focus listener");
                } else if (!hasFocus) {
                    this.scrollView.getLogger().info("losing focus " + columnViewHolder.id);
                } else {
                    this.scrollView.getLogger().info("gaining focus " + columnViewHolder.id);
                    int focusedColumnIndex = this.scrollView.getFocusedColumnIndex();
                    int oldLeftColumn;
                    // -500 marks "no column"
                    if (focusedColumnIndex == -500) {
                        return;
                    }
                    // A stored index of -500 means no column had focus yet, so the first focus
                    // only records the index and does not scroll.
                    if (HorizColumnScroll.getFocusedIndex(this.scrollView) == -500) {
                        HorizColumnScroll.setFocusedIndex(this.scrollView, focusedColumnIndex);
                    } else if (HorizColumnScroll.getFocusedIndex(this.scrollView) != focusedColumnIndex) {
                        // The visible column codes are taken before leftColumn changes, so
                        // notifyVisibleColumns gets the old set.
                        HashSet hashSet = new HashSet(Arrays.asList(this.scrollView.getVisibleColumnCodes()));
                        // A larger index means focus moved right, and a smaller one means it moved
                        // left.
                        if (focusedColumnIndex > HorizColumnScroll.getFocusedIndex(this.scrollView)) {
                            boolean needsScroll;
                            // The old left column is saved before any update so the nav listener
                            // gets both the old and the new value.
                            oldLeftColumn = HorizColumnScroll.getLeftColumn(this.scrollView);
                            HorizColumnScroll.setFocusedIndex(this.scrollView, focusedColumnIndex);
                            // The last visible column is leftColumn + visibleCount - 1; with
                            // leftColumn 2 and 4 visible, columns 2 to 5 show, so focus 6 scrolls
                            // and focus 5 does not.
                            if (focusedColumnIndex > (HorizColumnScroll.getLeftColumn(this.scrollView) + HorizColumnScroll.getVisibleListCount(this.scrollView)) - 1) {
                                needsScroll = true;
                            } else {
                                needsScroll = false;
                            }
                            if (needsScroll) {
                                // Puts the focused column at the right edge: focus 7 with 4
                                // visible gives leftColumn 4, before clampLeftmost.
                                HorizColumnScroll.setLeftColumn(this.scrollView, this.scrollView.clampLeftmost((focusedColumnIndex - HorizColumnScroll.getVisibleListCount(this.scrollView)) + 1));
                                this.scrollView.getLogger().info("scrolling right, new leftColumn = " + HorizColumnScroll.getLeftColumn(this.scrollView));
                                this.scrollView.updateArrows();
                                HorizColumnScroll.notifyVisibleColumns(this.scrollView, hashSet);
                                if (HorizColumnScroll.getNavColumnListener(this.scrollView) != null) {
                                    // A scroll to the right is reported through onRangeRemoved,
                                    // while a scroll to the left uses onRangeChanged, each with
                                    // the old and new left column.
                                    HorizColumnScroll.getNavColumnListener(this.scrollView).onRangeRemoved(oldLeftColumn, HorizColumnScroll.getLeftColumn(this.scrollView));
                                }
                            }
                        } else {
                            boolean needsScroll;
                            oldLeftColumn = HorizColumnScroll.getLeftColumn(this.scrollView);
                            HorizColumnScroll.setFocusedIndex(this.scrollView, focusedColumnIndex);
                            // Scrolling left happens only when the new index is left of the
                            // window; with leftColumn 3, focus 2 scrolls and focus 4 does not.
                            if (focusedColumnIndex < HorizColumnScroll.getLeftColumn(this.scrollView)) {
                                needsScroll = true;
                            } else {
                                needsScroll = false;
                            }
                            if (needsScroll) {
                                // Places the focused column at the left edge, so focus 2 asks for
                                // leftColumn 2 before clampLeftmost.
                                HorizColumnScroll.setLeftColumn(this.scrollView, this.scrollView.clampLeftmost(focusedColumnIndex));
                                this.scrollView.getLogger().info("scrolling left, new leftColumn = " + HorizColumnScroll.getLeftColumn(this.scrollView));
                                this.scrollView.updateArrows();
                                HorizColumnScroll.notifyVisibleColumns(this.scrollView, hashSet);
                                if (HorizColumnScroll.getNavColumnListener(this.scrollView) != null) {
                                    HorizColumnScroll.getNavColumnListener(this.scrollView).onRangeChanged(oldLeftColumn, HorizColumnScroll.getLeftColumn(this.scrollView));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Not rethrown, so any setFocusedIndex or setLeftColumn calls made before the failure
            // stay in effect.
            this.scrollView.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
