/*
 * Reveals spoilers in a feed fragment: it records that spoilers may be shown, hides the spoilers
 * button and refreshes the feed with false passed to doRefresh; errors are logged.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.feed.AbstractFeedFragment;

import java.util.logging.Level;

public class SpoilerShowListener implements View.OnClickListener {
	final AbstractFeedFragment fragment;

	public SpoilerShowListener(AbstractFeedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			fragment.setShowSpoilersOk();
			fragment.spoilersButton.setVisibility(View.GONE);
			fragment.doRefresh(false);
		} catch (Throwable t) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
}
