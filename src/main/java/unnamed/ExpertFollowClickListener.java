/*
 * Handles a tap on an expert's follow control. Without a linked account it opens account settings.
 * Otherwise it reads the Competition stored as the view's tag and either opens that expert's
 * profile, when already followed, or starts a FollowExpertTask. Any Throwable is logged, not
 * rethrown.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.ExpertsActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity.SOURCE;

import java.util.logging.Level;

public class ExpertFollowClickListener implements View.OnClickListener {
	final ExpertsActivity activity;

	ExpertFollowClickListener(ExpertsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (!activity.getApp().isAccountLinked()) {
				activity.launchAccountSettings(SOURCE.SOURCE_EXPERTS);
				return;
			} else {
				// ExpertsListAdapter sets this tag on the follow button, so a missing tag is only
				// logged.
				Competition expert = (Competition) v.getTag();
				if (expert == null) {
					activity.getLogger().severe("no expert as view tag");
				} else if (expert.isFollowing()) {
					activity.launchUserProfile(expert.getOrder());
				} else {
					new FollowExpertTask(activity, expert).execute();;
				}
			}	
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem clicking unfollow: ", e);
		}
	}
}
