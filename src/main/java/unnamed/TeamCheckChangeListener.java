/*
 * Turns a checkbox change inside a team row into a toggle of that row's team. It climbs from the
 * checkbox to the row view, asks the activity's team list for that row's position, and toggles
 * that position. It then notifies the adapter so visible rows are re-bound.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.zalsavan.gtv.activity.nobar.OnboardPage6TeamsActivity;

import java.util.logging.Level;

public class TeamCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final OnboardPage6TeamsActivity activity;
	
	TeamCheckChangeListener(OnboardPage6TeamsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
		try {
			// the list row sits three levels above the checkbox
			View row = (View) checkbox.getParent().getParent().getParent();
			int pos = OnboardPage6TeamsActivity.getTeamList(activity).getPositionForView(row);
			OnboardPage6TeamsActivity.toggleTeam(activity, pos);
			OnboardPage6TeamsActivity.getAdapter(activity).notifyDataSetChanged();
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}
	
}
