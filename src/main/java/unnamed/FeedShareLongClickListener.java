/*
 * Long-press handler that runs the FeedShareClickListener action with the same fragment, share
 * type and source, and always reports the long press as consumed so no normal click follows.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.feed.FeedFragment;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TYPE;
import com.zalsavan.gtv.settings.SettingsAccountActivity.SOURCE;

public class FeedShareLongClickListener implements View.OnLongClickListener {

	final FeedFragment fragment;
	final SHARE_TYPE shareType;
	final SOURCE source; 

	public FeedShareLongClickListener(FeedFragment fragment, SHARE_TYPE shareType, SOURCE source) {
		this.fragment = fragment;
		this.shareType = shareType;
		this.source = source;
	}

	@Override
	public boolean onLongClick(View v) {
		new FeedShareClickListener(fragment, shareType, source).onClick(v);
		return true;
	}
}
