/*
 * Handles a click on the left arrow by moving the scroller back one column from its leftmost
 * visible index. Failures are logged.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.view.HorizColumnScroll;

import java.util.logging.Level;

public class ScrollLeftClickListener implements View.OnClickListener {

	final HorizColumnScroll scroll;

	private ScrollLeftClickListener(HorizColumnScroll scroll) {
		this.scroll = scroll;
	}

	public ScrollLeftClickListener(HorizColumnScroll scroll, InvalidateRunnable invalidate) {
		this(scroll);
	}

	@Override
	public void onClick(View v) {
		try {
			// clampLeftmost keeps the target in range, so clicking at index 0 asks for a clamped
			// target rather than -1.
			int scrollIx = scroll.clampLeftmost(scroll.getLeftVisibleIndex() - 1);
			HorizColumnScroll.moveColumns( scroll, HorizColumnScroll.getLeftColumn(scroll), scrollIx );
		} catch (Throwable t) {
			scroll.getLogger().log(Level.SEVERE,"problem: ", t);
		}
	}
}
