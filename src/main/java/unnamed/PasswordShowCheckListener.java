/*
 * Applies one checkbox state through setFieldMasked to all three fields of the change-password
 * screen: current, new and confirmation. After a toggle the fields are masked or shown together.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsChangePassActivity;

public class PasswordShowCheckListener implements CompoundButton.OnCheckedChangeListener
{

  public PasswordShowCheckListener(SettingsChangePassActivity activity)
  {
    this.activity = activity;
  }

  final SettingsChangePassActivity activity;

  @Override
  public void onCheckedChanged(CompoundButton checkBox, boolean b)
  {
    SettingsChangePassActivity.setFieldMasked(activity, SettingsChangePassActivity.getOldPassField(activity), b);
    SettingsChangePassActivity.setFieldMasked(activity, SettingsChangePassActivity.getNewPassField(activity), b);
    SettingsChangePassActivity.setFieldMasked(activity, SettingsChangePassActivity.getConfirmField(activity), b);
  }
}
