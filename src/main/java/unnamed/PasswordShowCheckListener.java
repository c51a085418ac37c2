package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsChangePassActivity;

/**
 * Applies one checkbox state to all three password fields, so they are masked or shown together.
 */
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
    SettingsChangePassActivity.setOldFieldMasked(activity, SettingsChangePassActivity.getOldPassField(activity), b);
    SettingsChangePassActivity.setNewFieldMasked(activity, SettingsChangePassActivity.getNewPassField(activity), b);
    SettingsChangePassActivity.setConfirmFieldMasked(activity, SettingsChangePassActivity.getConfirmField(activity), b);
  }
}
