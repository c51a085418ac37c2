/*
 * Click handler that starts the account activity's sign-in flow, then logs the launch.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsAccountActivity;

public class OpenSignInClickListener implements View.OnClickListener {

	final SettingsAccountActivity activity;

	public OpenSignInClickListener(SettingsAccountActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View view) {
		activity.launchLogin();
		activity.getLogger().info("launch to signin page");
	}
}
