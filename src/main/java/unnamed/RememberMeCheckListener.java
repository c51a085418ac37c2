/*
 * When the compound button's checked state changes, reapplies the password field's input mask with
 * that state through SettingsLoginActivity.applyInputMask.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsLoginActivity;

public class RememberMeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsLoginActivity activity;

    public RememberMeCheckListener(SettingsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsLoginActivity.applyInputMask(activity, SettingsLoginActivity.getPasswordField(activity), isChecked);
    }
}
