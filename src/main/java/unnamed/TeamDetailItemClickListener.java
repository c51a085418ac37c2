/*
 * Row tap handler for the team detail list that passes the tapped position to the activity's
 * toggleItemFor, which decides what the toggle does.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamDetailActivity;

public class TeamDetailItemClickListener implements AdapterView.OnItemClickListener {
	final SettingsFantasyTeamDetailActivity activity;

	public TeamDetailItemClickListener(SettingsFantasyTeamDetailActivity activity) {
        this.activity = activity;
	}

    @Override
  	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		SettingsFantasyTeamDetailActivity.toggleItemFor(activity, position);
    }
}
