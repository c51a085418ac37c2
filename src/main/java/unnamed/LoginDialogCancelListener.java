/*
 * When the dialog is cancelled, for example with the back key, calls confirmFacebookLogin with
 * false, the same call LoginDialogPositiveListener makes.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsLoginActivity;

public class LoginDialogCancelListener implements DialogInterface.OnCancelListener {

    final SettingsLoginActivity activity;

    public LoginDialogCancelListener(SettingsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        SettingsLoginActivity.confirmFacebookLogin(activity, false);
    }
}
