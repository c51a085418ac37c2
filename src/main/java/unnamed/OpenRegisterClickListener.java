/*
 * Opens the registration screen from account settings and logs the launch.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsAccountActivity;
import com.zalsavan.gtv.settings.SettingsRegisterActivity;

public class OpenRegisterClickListener implements View.OnClickListener{

    final SettingsAccountActivity activity;

    public OpenRegisterClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        Intent intent = new Intent(activity.getActivityContext(), SettingsRegisterActivity.class);
        // Request code 571 comes back with the result in the activity's onActivityResult, where it
        // identifies this launch.
        activity.startActivityForResult(intent, 571);
        activity.getLogger().info("launch to reg page");
    }
}
