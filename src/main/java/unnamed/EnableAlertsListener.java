/*
 * Dialog button handler that turns global alerts on, saves preferences and updates notification
 * state. It then shows a confirmation message and dismisses the stored dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.AbstractSettings;

public class EnableAlertsListener implements DialogInterface.OnClickListener {

    final AbstractSettings settings;
    final AlertDialog dialog;

    public EnableAlertsListener(AbstractSettings settings, AlertDialog alertDialog) {
        this.settings = settings;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Taken before setAlertsOn so onNotificationPrefChanged can compare the state before and
        // after.
        boolean pnOn = settings.getApp().isPushOn();
        settings.getApp().setAlertsOn(true);
        settings.getApp().savePreferences();
        settings.onNotificationPrefChanged(pnOn);
        settings.showSuccessMessage("Alerts ON", "Global alert preferences have been turned ON.");
        // The stored AlertDialog is dismissed, not the DialogInterface passed to onClick.
        this.dialog.dismiss();
    }
}
