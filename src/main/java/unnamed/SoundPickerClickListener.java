/*
 * Builds a notification-sound picker intent that lists the default and silent entries, preselects
 * the sound the app has stored, and starts it for a result from the settings activity. Any error
 * while building or starting it is logged instead of thrown.
 */
package unnamed;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsSoundsActivity;

import java.util.logging.Level;

/**
 * Opens the notification sound picker on the stored sound. The pick comes back to the activity
 * under request code 352; "" (no sound) opens the picker on silent.
 */
public class SoundPickerClickListener implements View.OnClickListener {
	final SettingsSoundsActivity activity;

	private SoundPickerClickListener(SettingsSoundsActivity activity) {
		this.activity = activity;
	}

	/**
	 * The second argument is not kept; this delegates to the private one-argument constructor.
	 */
	public SoundPickerClickListener(SettingsSoundsActivity activity, ChangeSoundSettingsClickListener access) {
		this(activity);
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
			String soundUriStr = activity.getApp().getSoundUri();
			// There are three cases: null (never set) preselects the system default notification
			// sound, "" preselects silent by passing a null URI, and any other string is parsed as
			// the chosen sound's URI.
			Uri existing = (soundUriStr == null) ? Settings.System.DEFAULT_NOTIFICATION_URI
					: ("".equals(soundUriStr) ? null : Uri.parse(soundUriStr));
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existing);
			activity.startActivityForResult(intent, 352);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem opening sound picker: ", t);
		}
	}
}
