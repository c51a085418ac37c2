/*
 * Shows or hides the password on the social register screen as the checkbox changes, passing the
 * checked state straight to the activity's masking helper.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsSocialRegisterActivity;

public class SocialRegisterCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsSocialRegisterActivity activity;
	
	public SocialRegisterCheckListener(SettingsSocialRegisterActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		SettingsSocialRegisterActivity.applyPasswordMask(activity, SettingsSocialRegisterActivity.getPasswordField(activity), checked);
	}
}
