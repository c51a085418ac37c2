/*
 * Logs each focus change of the settings list, recording whether it gained or lost focus.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsActivity;

public class ListFocusChangeListener implements View.OnFocusChangeListener {

	final SettingsActivity activity;

	public ListFocusChangeListener(SettingsActivity tSettingsActivity) {
		this.activity = tSettingsActivity;
	}

	public void onFocusChange(final View v, final boolean hasFocus) {
		activity.getLogger().info("list focused: " + hasFocus);
	}
}
