package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsSoundsActivity;

import java.util.logging.Level;

/**
 * Opens the system settings of the app's "default" notification channel, where sound and
 * vibration are chosen from API 26 on.
 */
public class ChangeSoundSettingsClickListener implements View.OnClickListener {
	final SettingsSoundsActivity activity;

	public ChangeSoundSettingsClickListener(SettingsSoundsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, "default");
			activity.startActivity(intent);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem opening channel settings: ", t);
		}
	}
}
