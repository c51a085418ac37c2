package unnamed;

import com.zalsavan.gtv.settings.SettingsActivity;

/**
 * One row of the settings list: its kind, texts and icon.
 */
public class SettingItem {

	public final SettingsActivity.SETTING_TYPE type;
	public final String title;
	public final String subtitle;
	public final int iconRes;

	public SettingItem(SettingsActivity.SETTING_TYPE type, String title, String subtitle, int iconRes) {
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.iconRes = iconRes;
	}
}
