/*
 * Forwards a tap on a local-team row to SettingsLocalTeamsActivity.toggleTeam with the row
 * position, the same index LocalTeamsAdapter uses into the activity's team list.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.SettingsLocalTeamsActivity;

public class LocalTeamsItemClickListener implements AdapterView.OnItemClickListener {

    final SettingsLocalTeamsActivity activity;

    public LocalTeamsItemClickListener(SettingsLocalTeamsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingsLocalTeamsActivity.toggleTeam(activity, position);
    }
}
