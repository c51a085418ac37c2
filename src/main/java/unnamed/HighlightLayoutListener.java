/*
 * Reacts to each global layout of the highlights view. It posts a HighlightRelayoutTask on the
 * activity's handler 60 ms later, which checks whether the list height came out as computed.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.HighlightsFragment;

import java.util.logging.Level;

public class HighlightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final HighlightsFragment fragment;
	public HighlightLayoutListener(HighlightsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onGlobalLayout() {
		try {
			GamePageActivity fragsActivity = fragment.getFragsActivity();
			// No task is posted when the fragment is detached from its activity.
			if (fragsActivity != null) {
				fragsActivity.getHandler().postDelayed(new HighlightRelayoutTask(this), 60);
			}
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}
}
