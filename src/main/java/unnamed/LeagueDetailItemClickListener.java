/*
 * Closes the league detail screen when any item in its list is tapped, whatever the position or
 * id.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.SettingsLeagueDetailActivity;

public class LeagueDetailItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsLeagueDetailActivity activity;

    public LeagueDetailItemClickListener(SettingsLeagueDetailActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        activity.finish();
    }
}
