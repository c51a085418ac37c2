/*
 * Click handler for a feed share control. It starts a game share of the stored type when the user
 * is signed in, or opens account settings with the stored source when not. The key and long-click
 * share listeners run this same action, so all three inputs behave alike.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.feed.FeedFragment;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TYPE;
import com.zalsavan.gtv.settings.SettingsAccountActivity.SOURCE;

import java.util.logging.Level;

public class FeedShareClickListener implements View.OnClickListener {

	final FeedFragment fragment;
	final private SHARE_TYPE shareType;
	final private SOURCE source; 

	public FeedShareClickListener(FeedFragment fragment, SHARE_TYPE shareType, SOURCE source) {
		this.fragment = fragment;
		this.shareType = shareType;
		this.source = source;
	}

	@Override
	public void onClick(View v) {
		try {
			// share when signed in, otherwise open the account settings
			AbstractActivity activity = fragment.getFragsActivity();
			// Nothing happens when the fragment has no activity.
			if (activity != null) {
				App app = activity.getApp();
				if (app.isSignedIn()) {
					activity.shareGame(shareType, -1, "", "");
				} else {
                    activity.launchAccountSettings(source);
				}
			}
		} catch (Throwable t) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
}
