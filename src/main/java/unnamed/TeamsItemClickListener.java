/*
 * Click handler for a team row. It finds the row's position in the activity's team list, lets the
 * activity handle the row there, and logs any error.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;

import java.util.logging.Level;

public class TeamsItemClickListener implements View.OnClickListener {
	final SettingsFantasyTeamsActivity activity;

	public TeamsItemClickListener(SettingsFantasyTeamsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			ListView lv = SettingsFantasyTeamsActivity.getTeamList(activity);
			int position = lv.getPositionForView(v);
			// A view not found in the list gives -1, and positions outside 0 to the row count are
			// ignored.
			if (position != -1 && position >= 0 && position <= SettingsFantasyTeamsActivity.getRows(activity).size()) {
				SettingsFantasyTeamsActivity.handleRowAt(activity, position);
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}
}
