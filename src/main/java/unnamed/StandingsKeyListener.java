/*
 * Turns D-pad up and down presses into scrolling of the standings activity's web view; other keys
 * and key releases are left for normal handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.zalsavan.gtv.activity.sports.StandingsActivity;

import java.util.logging.Level;

public class StandingsKeyListener implements View.OnKeyListener {

	final StandingsActivity activity;

	public StandingsKeyListener(final StandingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		try {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					activity.webView.flingScroll(0, 1500);
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					// Already at the top: returning false lets the key go on to normal handling.
					if (activity.webView.getScrollY() <= 0) {
						return false;
					}
					// close to the top: jump there instead of flinging past it
					if (activity.webView.getScrollY() < 400) {
						activity.webView.scrollTo(0, 0);
						return true;
					}
					// Example: at scrollY 250 the jump above applies, while at 900 this upward
					// fling runs.
					activity.webView.flingScroll(0, -1500);
					return true;
				}
			}
		} catch (final Throwable e) {
			// Errors are logged and the key is reported as unhandled.
			activity.getLogger().log(Level.SEVERE, "problem: ", e);
		}
		return false;
	}

}
