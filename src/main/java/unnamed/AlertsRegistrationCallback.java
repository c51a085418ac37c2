/*
 * Forwards a change notification to the alerts settings screen, always reporting the registration
 * as successful.
 */
package unnamed;

import com.zalsavan.gtv.settings.SettingsAlertsActivity;

public class AlertsRegistrationCallback implements ChangeListener {

	final SettingsAlertsActivity activity;

	public AlertsRegistrationCallback(final SettingsAlertsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		activity.onRegistrationResult(true);
	}
}
