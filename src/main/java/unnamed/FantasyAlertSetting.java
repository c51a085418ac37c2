/*
 * Holds the title and description shown for one fantasy alert type. A non-null customizations
 * object supplies both strings; otherwise the alert type's own defaults are used.
 */
package unnamed;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamDetailActivity;
import com.zalsavan.gtv.data.FantasySettingsCustomizations;

public class FantasyAlertSetting {

    final FantasySettingsCustomizations.ALERT_TYPE alertType;
    final String title;
    final String description;
    final SettingsFantasyTeamDetailActivity activity;

    public FantasyAlertSetting(SettingsFantasyTeamDetailActivity activity, FantasySettingsCustomizations.ALERT_TYPE alertType, FantasySettingsCustomizations customizations) {
        this.activity = activity;
        this.alertType = alertType;

        // A null customizations falls back to the enum defaults, so title and description are
        // always set, even before any customizations have loaded.
        if (customizations != null) {
            title = customizations.getTitle(alertType);
            description = customizations.getSubtitle(alertType);
        } else {
            title = alertType.getDefaultTitle();
            description = alertType.getSubtitleDefault();
        }
    }

}
