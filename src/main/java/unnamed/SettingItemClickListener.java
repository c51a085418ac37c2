package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.SettingsActivity;

/**
 * Forwards a tap on a settings-list row to SettingsActivity.onSettingClicked. It passes the row
 * view, not the position or id, so the handler works from the view and its tag.
 */
public class SettingItemClickListener implements AdapterView.OnItemClickListener {

	final SettingsActivity activity;

	public SettingItemClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(final AdapterView<?> listView, final View view, final int pos, final long id) {
		SettingsActivity.onSettingClicked(activity, view);
	}
}
