/*
 * On click, passes the account screen's login helper and the activity itself to the app's Facebook
 * manager to start a login, then logs the launch.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsAccountActivity;

/**
 * Starts a Facebook login whose result reaches the account screen's FacebookLoginListener.
 */
public class FacebookSignInClickListener implements View.OnClickListener {

    final SettingsAccountActivity activity;

    public FacebookSignInClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        activity.getApp().getFacebookManager().login(SettingsAccountActivity.getLoginHelper(activity), activity);
        // Logged only after login() returns.
        activity.getLogger().info("launch to facebook signin");
    }
}
