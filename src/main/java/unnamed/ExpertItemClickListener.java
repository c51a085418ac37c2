/*
 * Handles a tap on an expert row. It maps the tapped view to a list position and drops taps
 * outside the activity's experts list. It then branches on login: logged-in users need a linked
 * account and go through ExpertFollowClickListener; logged-out users go straight to the expert's
 * profile, with a tracking event.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.activity.friends.ExpertsActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity.SOURCE;

import java.util.logging.Level;

public class ExpertItemClickListener implements View.OnClickListener {
	final ExpertsActivity activity;

	public ExpertItemClickListener(ExpertsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			int selectedIndex = ExpertsActivity.getListView(activity).getPositionForView(v);
			// getPositionForView returns INVALID_POSITION when the view is not in the list; the
			// tap is then ignored without logging.
			if (selectedIndex != ListView.INVALID_POSITION) {
				// check just in case list was manipulated??? can that happen???
				if (ExpertsActivity.getExperts(activity).size() > selectedIndex) {
					if (activity.getApp().isLoggedIn()) {
						if (!activity.getApp().isAccountLinked()) {
							activity.launchAccountSettings(SOURCE.SOURCE_EXPERTS);
							return;
						} else {
							// Reuses the follow listener on the same view, so that listener reads
							// this row's Competition tag, as set by the adapter on the selectable
							// item.
							new ExpertFollowClickListener(activity).onClick(v);
						}
					} else {
						Competition expert = (Competition) v.getTag();
						activity.launchUserProfile(expert.getOrder());
						activity.getApp().trackEvent("go_to_user_profile", "experts", expert.getName(), 0);
					}
				} else {
					activity.getLogger().info("experts list manipulated just when clicked??");
				}
			}
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}
	
}
