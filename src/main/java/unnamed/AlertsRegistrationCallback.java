package unnamed;

import com.zalsavan.gtv.settings.SettingsAlertsActivity;

public class AlertsRegistrationCallback implements RegistrationCallback {

	final SettingsAlertsActivity activity;

	public AlertsRegistrationCallback(final SettingsAlertsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete() {
		// Always reports success; this callback has no failure path.
		activity.onRegistrationResult(true);
	}
}
