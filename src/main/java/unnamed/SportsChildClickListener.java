/*
 * Opens team selection for the league tapped under an expanded sport group, looking the child up
 * again through the activity's adapter.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;

import java.util.logging.Level;

public class SportsChildClickListener implements ExpandableListView.OnChildClickListener {
	final SettingsSportsSelectActivity activity;
	
	public SportsChildClickListener(SettingsSportsSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onChildClick(
			ExpandableListView parent,
			View view,
			int groupPosition, int childPosition,
			long id) {
		try {
			SportsListItem li = (SportsListItem)SettingsSportsSelectActivity.getAdapter(activity).getChild(groupPosition, childPosition);
			SettingsSportsSelectActivity.openTeamSelectFor(activity, li);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		// Returning true marks the click as consumed, even when the lookup or the open failed and
		// was only logged.
		return true;
	}
}
