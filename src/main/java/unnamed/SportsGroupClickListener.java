/*
 * Decides what a tap on a sport group does: groups with children expand through the list's default
 * handling, while childless groups open a screen directly.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;

import java.util.logging.Level;

public class SportsGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final SettingsSportsSelectActivity activity;
	
	public SportsGroupClickListener(SettingsSportsSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onGroupClick(
			ExpandableListView parent, View view,
			int groupPosition, long id) {
		try {
			int children = SettingsSportsSelectActivity.getAdapter(activity).getChildrenCount(groupPosition);
			// Returning false lets ExpandableListView expand or collapse the group itself.
			if (children > 0) {
				// will force an expansion automatically
				return false;
			} else {
				SportsListItem lg = (SportsListItem)SettingsSportsSelectActivity.getAdapter(activity).getGroup(groupPosition);
				if (lg != null) {
					// The group whose sport equals the one isServiceRequested returns opens the
					// local teams screen; any other group opens team selection for its sport.
					if (SettingsSportsSelectActivity.isServiceRequested() == lg.group) {
						SettingsSportsSelectActivity.openLocalTeamsFor(activity);
					} else {
						SettingsSportsSelectActivity.openTeamSelectFor(activity, lg);
					}
				}
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return true;
	}
}
