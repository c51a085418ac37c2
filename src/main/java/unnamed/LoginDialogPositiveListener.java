/*
 * Handles the dialog's positive button by calling confirmFacebookLogin with false and then
 * dismissing the dialog it was built with.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsLoginActivity;

public class LoginDialogPositiveListener implements DialogInterface.OnClickListener {

    final SettingsLoginActivity activity;
    final AlertDialog dialog;

    public LoginDialogPositiveListener(SettingsLoginActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SettingsLoginActivity.confirmFacebookLogin(activity, false);

        // Dismisses the dialog given to the constructor rather than the dialogInterface argument.
        dialog.dismiss();
    }
}
