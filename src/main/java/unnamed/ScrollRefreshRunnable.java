/*
 * Marks a scroll as pending, then invalidates the scroller and asks for a new layout, so the
 * scroll is picked up on the next pass.
 */
package unnamed;

import com.zalsavan.gtv.view.HorizColumnScroll;

public class ScrollRefreshRunnable implements Runnable {

	final HorizColumnScroll scroll;

	public ScrollRefreshRunnable(HorizColumnScroll scroll) {
		this.scroll = scroll;
	}

	@Override
	public void run() {
		// there is a scroll to happen
		HorizColumnScroll.setPendingScroll(scroll, true);
		scroll.invalidate();
		scroll.requestLayout();
	}
}
