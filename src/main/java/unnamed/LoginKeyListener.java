/*
 * Starts password recovery from a keyboard or remote key on the view it is attached to.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsLoginActivity;

public class LoginKeyListener implements View.OnKeyListener {
    final SettingsLoginActivity activity;

    public LoginKeyListener(SettingsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;

        // Acts only on key release, so one press triggers once. Only center and enter releases are
        // consumed by returning true; other keys and all key-down events pass through.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                SettingsLoginActivity.triggerPasswordRecovery(activity);
                result = true;
            }
        }

        return result;
    }
}
