/*
 * Logs and then finishes the OAuth settings activity when the user taps cancel. Any exception from
 * logging or finishing is caught and logged at SEVERE, so the click never throws.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTwitterOauthActivity;

import java.util.logging.Level;

/**
 * Closes the activity when the user taps cancel
 */
public class CancelOauthClickListener implements View.OnClickListener {
    final SettingsTwitterOauthActivity activity;

    public CancelOauthClickListener(SettingsTwitterOauthActivity activity) {
        this.activity = activity;
    }

    public void onClick( View view ) {
        try {
            activity.getLogger().info("canceling from user click");

            activity.finish();
        } catch (Throwable t) {
            activity.getLogger().log( Level.SEVERE, "problem",t);
        }
    }
}
