/*
 * Shows an updated push registration ID on the alerts settings screen when it is visible. It
 * closes any open registration dialog, optionally shows the ID in an alert, and rewrites the
 * subtitle of the alerts list's last row.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsAlertsActivity;

public class RegistrationIdUpdateRunnable implements Runnable {

	final SettingsAlertsActivity activity;
	final Boolean showToast;

	public RegistrationIdUpdateRunnable(final SettingsAlertsActivity activity, Boolean showToast) {
		this.activity = activity;
		this.showToast = showToast;
	}

	public void run() {
		// Does nothing while the screen is hidden. showToast must be non-null, since it is unboxed
		// below.
		if (SettingsAlertsActivity.getSelf(activity).isVisibleOnScreen()) {
			if (activity.registrationDialog != null) activity.registrationDialog.dismiss();
			if (showToast) AlertDialogs.showAlert(SettingsAlertsActivity.getSelf(activity), "Registration ID Updated", "Registration ID: " + activity.getApp().getRegistrationId());
			// Assumes the last alert type is the registration row. getChildAt counts only the
			// list's current child views, so a null view or tag skips the update.
			final int lastIdx = SettingsAlertsActivity.getAlertTypes(activity).size() - 1;
			final View v = SettingsAlertsActivity.getAlertsList(activity).getChildAt(lastIdx);
			if (v != null) {
				AlertViewHolder holder = (AlertViewHolder)v.getTag();
				if (holder != null) holder.subtitle.setText("Registration ID: " + activity.getApp().getRegistrationId());
			}
		}
	}
}
