/*
 * Handles the spoilers button. It calls the activity's getReferralMessage, hides the button, and
 * refreshes the web content without forcing a reload.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.GamePageWebViewFragment;

import java.util.logging.Level;

public class SpoilersButtonClickListener implements View.OnClickListener {

	final GamePageWebViewFragment fragment;
	
	public SpoilersButtonClickListener(GamePageWebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			GamePageActivity activity = fragment.getFragsActivity();
			// With no activity attached the click does nothing, and the button stays visible.
			if (activity != null) {
				activity.getReferralMessage();

				fragment.spoilersButton.setVisibility(View.GONE);
				// Passing false lets the fetch task skip re-rendering when the download matches
				// what is already shown.
				fragment.doRefresh(false);
			}
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}

}
