/*
 * Opens the account edit screen from the maintenance screen with startActivityForResult and
 * request code 5290, so the result returns to this activity under that code. Launch failures are
 * logged rather than thrown.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsEditAccountActivity;
import com.zalsavan.gtv.settings.SettingsMaintAccountActivity;

import java.util.logging.Level;

public class MaintAccountEditClickListener implements View.OnClickListener {

    final SettingsMaintAccountActivity activity;

    private MaintAccountEditClickListener(SettingsMaintAccountActivity activity) {
        this.activity = activity;
    }

    public MaintAccountEditClickListener(SettingsMaintAccountActivity activity, MaintAccountRefreshRunnable ignored) {
        this(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            Intent editintent = new Intent(activity.getActivityContext(), SettingsEditAccountActivity.class);
            activity.startActivityForResult(editintent, 5290);
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }
}
