/*
 * Validates the login form on click and starts a LoginTask, which reads the activity through this
 * listener.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsLoginActivity;

public class LoginSubmitClickListener implements View.OnClickListener {

    final SettingsLoginActivity activity;

    private LoginSubmitClickListener(SettingsLoginActivity activity) {
        this.activity = activity;
    }

    public LoginSubmitClickListener(SettingsLoginActivity activity, LoginButtonClickListener ignored) {
        this(activity);
    }

    @Override
    public void onClick(View v) {

        // Passwords under 6 characters are rejected before any network work, and null text skips
        // the check. For example, "abc12" shows the alert, while "abc123" goes on to the service
        // check.
        if (SettingsLoginActivity.getPasswordField(activity).getText() != null
                && SettingsLoginActivity.getPasswordField(activity).getText().length() < 6) {
            AlertDialogs.showAlert(
                    activity,
                    "Password Too Short",
                    "Please enter a password of at least 6 characters");
        } else if (activity.getService() == null) {
            activity.getLogger().severe("cannot get service!");
            if (activity.isVisibleOnScreen()) {
                activity.showStatusRes("Cannot contact service", StringResources.pls_try_again_later);
            }
        } else {
            // Each click that passes starts a new task; the task disables the login button while
            // it runs.
            new LoginTask(this).execute();
        }
    }
}
