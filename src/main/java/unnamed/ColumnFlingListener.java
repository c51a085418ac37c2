/*
 * Turns a horizontal fling on the column scroller into a one-column page step. It reads and
 * changes the scroller's state through HorizColumnScroll's static accessors. It first consumes any
 * pending scroll, then drops vertical, slow or short flings. After moving, it reports the before
 * and after visible columns and the index change to the navigation listener, if one is set.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zalsavan.gtv.view.HorizColumnScroll;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class ColumnFlingListener extends GestureDetector.SimpleOnGestureListener {
	final HorizColumnScroll scroll;

	private ColumnFlingListener(HorizColumnScroll scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {

			// When a scroll is already pending, the fling is swallowed once and the flag is
			// cleared.
			if (HorizColumnScroll.isScrollPending(scroll)) {
				HorizColumnScroll.setScrollPending(scroll,false);
				return true;
			}
			HorizColumnScroll.hideColumnArrows(scroll);
			// A mostly vertical fling returns false and is left to other handlers.
			if ( (Math.abs( velocityY ) > Math.abs( velocityX )) ) {
				return false;
			}
			boolean fast = Math.abs( velocityX ) > HorizColumnScroll.getMinFlingVelocity(scroll);
			if ( !fast ) {
				scroll.getLogger().info("insufficient speed: " + velocityX );
				return false;
			}
			// Horizontal travel shorter than the paging slop is not treated as a page turn.
			if ( e1 != null && e2 != null && Math.abs( e1.getX() - e2.getX() ) < HorizColumnScroll.getPagingTouchSlop(scroll) ) {
				return false;
			}
			// Snapshot taken before scrolling, so notifyVisibleColumns can compare it with the
			// columns shown afterwards.
			HashSet<Integer> codesBefore = new HashSet<Integer>( Arrays.asList( scroll.getVisibleColumnCodes() ) );
			int leftmost = HorizColumnScroll.getLeftColumn(scroll);
			// A negative velocity, a leftward swipe, moves forward one column; a positive velocity
			// moves back one.
			if ( velocityX < 0 ) {
				int ix = nextIndex( leftmost );
				scroll.scrollToIndexWithVelocity(ix,true, velocityX);
				if ( HorizColumnScroll.getNavColumnListener(scroll) != null ) {
					HorizColumnScroll.notifyVisibleColumns(scroll, codesBefore);
					// onRangeRemoved fires only when the left index grew; an unchanged or smaller
					// index fires onRangeChanged.
					if ( leftmost < ix ) {
						HorizColumnScroll.getNavColumnListener(scroll).onRangeRemoved(leftmost, ix);
					} else {
						HorizColumnScroll.getNavColumnListener(scroll).onRangeChanged(leftmost, ix);
					}
				}
				return true;
			} else if ( velocityX > 0 ) {
				int ix = previousIndex( leftmost );
				scroll.getLogger().info("fling of velocity: " + velocityX + " moving right from/to index: " + leftmost + "/" + ix);
				scroll.scrollToIndexWithVelocity( ix, true, velocityX );
				if ( HorizColumnScroll.getNavColumnListener(scroll) != null ) {
					HorizColumnScroll.notifyVisibleColumns(scroll, codesBefore);
					if ( leftmost < ix ) {
						HorizColumnScroll.getNavColumnListener(scroll).onRangeRemoved(leftmost, ix);
					} else {
						HorizColumnScroll.getNavColumnListener(scroll).onRangeChanged(leftmost, ix);
					}
				}
				return true;
			}
		} catch (Throwable t) {
			scroll.getLogger().log(Level.SEVERE,"error in Fling: ", t);
		}
		return false;
	}

	/**
	 * Clamps at 0, so from leftmost 0 it stays at 0. Navigation is re-enabled only when the target
	 * differs from the current left column.
	 */
	private int previousIndex(int leftmost) {
		int ix = leftmost - 1;
		if ( ix < 0 ) {
			ix = 0;
		}
		if ( ix != HorizColumnScroll.getLeftColumn(scroll) ) {
			HorizColumnScroll.setNavEnabled(scroll, true);
		}
		return ix;
	}

	/**
	 * Clamps to the maximum leftmost column. With leftmost 4 and a maximum of 4, the target stays
	 * 4.
	 */
	private int nextIndex(int leftMost) {
		int maxLeft = HorizColumnScroll.getMaxLeftmostColumn(scroll);
		int ix = leftMost + 1;
		if ( ix > maxLeft ) {
			ix = maxLeft;
		}
		if ( ix != HorizColumnScroll.getLeftColumn(scroll) ) {
			HorizColumnScroll.setNavEnabled(scroll, true);
		}
		return ix;
	}

	/**
	 * The InvalidateRunnable argument is accepted but not stored.
	 */
	public ColumnFlingListener(HorizColumnScroll scroll, InvalidateRunnable invalidate) {
		this(scroll);
	}
}
