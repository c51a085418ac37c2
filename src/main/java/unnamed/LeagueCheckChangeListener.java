/*
 * Turns a checkbox change inside a league row into a toggle of that row's league. It climbs from
 * the checkbox to the row view, asks the activity's league list for that row's position, and
 * toggles that position on the activity. It then notifies the adapter so getView re-binds the
 * visible rows.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.zalsavan.gtv.activity.nobar.OnboardPage7LeaguesActivity;

import java.util.logging.Level;

public class LeagueCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final OnboardPage7LeaguesActivity activity;
	
	LeagueCheckChangeListener(OnboardPage7LeaguesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
		try {
			// the list row sits three levels above the checkbox
			View row = (View) checkbox.getParent().getParent().getParent();
			int pos = OnboardPage7LeaguesActivity.getLeagueList(activity).getPositionForView(row);
			OnboardPage7LeaguesActivity.toggleLeague(activity, pos);
			OnboardPage7LeaguesActivity.getAdapter(activity).notifyDataSetChanged();
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}
	
}
