/*
 * Makes a view take focus when it is pressed or released. It always returns false, so the touch
 * still goes on to the view's own handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.zalsavan.gtv.view.FocusingWebView;

import java.util.logging.Level;

public class FocusOnTouchListener implements View.OnTouchListener {

	final FocusingWebView view;

	public FocusOnTouchListener(FocusingWebView v) {
		this.view = v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (v == null) {
				return false;
			}
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (!v.hasFocus()) {
					v.requestFocus();
				}
				break;
			} //default ignored
		} catch (Throwable t) {
			// Failures are logged under FocusingWebView's logger.
			LoggingBase.getStaticLogger(FocusingWebView.class).log(Level.SEVERE, "Cannot handle: ", t );
		}
		return false;
	}
}
