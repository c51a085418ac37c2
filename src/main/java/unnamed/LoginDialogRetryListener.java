/*
 * Retries the Facebook login from a dialog button. It calls the feed manager's login with the
 * activity's Facebook helper and context, then dismisses the stored dialog, but only when that
 * call returns without throwing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsLoginActivity;

import java.util.logging.Level;

public class LoginDialogRetryListener implements DialogInterface.OnClickListener {
    final SettingsLoginActivity activity;
    final AlertDialog dialog;

    public LoginDialogRetryListener(SettingsLoginActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            activity.getApp().getFeedManager().login(SettingsLoginActivity.getFbHelper(activity), activity.getActivityContext());
            dialog.dismiss();
        } catch (Throwable t) {
            // Errors are logged and not rethrown, so the click cannot crash the activity.
            activity.getLogger().log(Level.SEVERE, "Problem with alert: ", t);
        }
    }
}
