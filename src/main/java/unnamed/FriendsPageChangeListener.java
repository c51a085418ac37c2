/*
 * On each page switch in the friends pager, invalidates the options menu, saves the page index in
 * the app and logs it, then sends the matching FRAGS track name for screen tracking. Errors are
 * caught and logged, so the callback does not throw.
 */
package unnamed;

import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;

import com.zalsavan.gtv.activity.friends.FriendsActivity;
import com.zalsavan.gtv.activity.friends.FriendsActivity.FRAGS;

import java.util.logging.Level;

public class FriendsPageChangeListener extends SimpleOnPageChangeListener {

	final FriendsActivity activity;

	public FriendsPageChangeListener(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		try {	
			activity.invalidateOptionsMenu();
			activity.getApp().setSelectedPage(position);
			
			activity.getLogger().info("selected page: " + position);
			// fromIndex may return null for an unmapped position. No screen is tracked then,
			// but the page is still saved.
			FRAGS frag = FriendsActivity.FRAGS.fromIndex(position);
			if (frag != null) {
				activity.getLogger().info("tracking " + frag.getTrack());
				activity.getApp().trackScreen(frag.getTrack());
			}
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}
	
}
