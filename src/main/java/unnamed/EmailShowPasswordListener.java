/*
 * Passes the checkbox state straight to setFieldMasked for the change-email password field, so
 * each toggle, check or uncheck, switches that field's masking.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsChangeEmailActivity;

public class EmailShowPasswordListener implements CompoundButton.OnCheckedChangeListener
{

  public EmailShowPasswordListener(SettingsChangeEmailActivity activity)
  {
    this.activity = activity;
  }

  final SettingsChangeEmailActivity activity;

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    SettingsChangeEmailActivity.setFieldMasked(activity, SettingsChangeEmailActivity.getPasswordField(activity), isChecked);
  }

}
