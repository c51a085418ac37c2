/*
 * Forces the scroller to redraw and lay itself out again when run.
 */
package unnamed;

import com.zalsavan.gtv.view.HorizColumnScroll;

public class InvalidateRunnable implements Runnable {

	final HorizColumnScroll scroll;

	public InvalidateRunnable(HorizColumnScroll scroll) {
		this.scroll = scroll;
	}

	@Override
	public void run() {
		scroll.invalidate();
		scroll.requestLayout();
	}
}
