/*
 * Closes the team detail screen when any item in its list is tapped, whatever the position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

public class TeamDetailDismissClickListener implements AdapterView.OnItemClickListener {
	final SettingsTeamDetailActivity activity;
	
	public TeamDetailDismissClickListener(SettingsTeamDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		activity.finish();
	}
}
