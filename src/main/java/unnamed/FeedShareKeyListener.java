/*
 * Key handler for the feed share control. On key release it runs the FeedShareClickListener
 * action, unless the key code is one of the app's sport ids.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.feed.FeedFragment;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TYPE;
import com.zalsavan.gtv.settings.SettingsAccountActivity.SOURCE;

import java.util.List;
import java.util.logging.Level;

public class FeedShareKeyListener implements View.OnKeyListener {

	final FeedFragment fragment;
	final SHARE_TYPE shareType;
	final SOURCE source; 

	public FeedShareKeyListener(FeedFragment fragment, SHARE_TYPE shareType, SOURCE source) {
		this.fragment = fragment;
		this.shareType = shareType;
		this.source = source;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {
			// Only key-up events act, so one press shares once; all other events are reported as
			// unhandled.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				AbstractActivity activity = fragment.getFragsActivity();
				if (activity != null) {
					App app = activity.getApp();
					final List<Integer> codes = app.getSportIds();
					// Key codes listed among the sport ids fall through unconsumed and are left to
					// other handlers; any other released key is consumed after sharing.
					if (!codes.contains(event.getKeyCode())) {
						new FeedShareClickListener(fragment, shareType, source).onClick(v);
						return true;
					}
				}
			}
		} catch (Throwable t) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", t);
		}

		return false;
	}
}
