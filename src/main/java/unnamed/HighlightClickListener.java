/*
 * Opens the URL of a tapped highlight in the game page activity and records a watch_highlight
 * tracking event for it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.game_page.ButtonData;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.HighlightsFragment;

import java.util.logging.Level;

public class HighlightClickListener implements AdapterView.OnItemClickListener {

	final HighlightsFragment fragment;
	
	public HighlightClickListener(HighlightsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The click position indexes fragment.buttons, the same list the adapter reads, so the
			// tapped row and the opened highlight match.
			ButtonData buttonData = fragment.buttons.get(position);
			MediaItem highlight = (MediaItem)buttonData.getData();
			String theUrl = highlight.getUrl();
			GamePageActivity fragsActivity = fragment.getFragsActivity();
			// With no activity attached the click does nothing, and no event is tracked.
			if (fragsActivity != null) {
				fragsActivity.openUrl(theUrl);
				fragsActivity.getApp().trackEvent("onlineresource", "watch_highlight", "game_page", fragsActivity.startLiveCountTask());
				view.invalidate();
			}
		} catch (Throwable e) {
			// A non-MediaItem payload or a bad index ends up here and is only logged.
			fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}

}
