/*
 * Passes a tap on any friend alerts row to the activity's toggleRowAt, giving only the tapped
 * row's list position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.SettingsFriendAlertsActivity;

public class FriendAlertsItemClickListener implements AdapterView.OnItemClickListener {
	final SettingsFriendAlertsActivity activity;

	public FriendAlertsItemClickListener(SettingsFriendAlertsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SettingsFriendAlertsActivity.toggleRowAt(activity, position);
	}
}
