/*
 * Starts password recovery on the login screen when its view is clicked, the same action
 * LoginKeyListener runs on a center or enter key release.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsLoginActivity;

public class LoginButtonClickListener implements View.OnClickListener {
    final SettingsLoginActivity activity;

    public LoginButtonClickListener(SettingsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SettingsLoginActivity.triggerPasswordRecovery(activity);
    }
}
