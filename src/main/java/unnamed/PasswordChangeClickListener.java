/*
 * When clicked, checks the change-password form and, if it passes, starts a PasswordChangeTask
 * with the current and new passwords. Otherwise it shows a message and sends nothing.
 */
package unnamed;

import android.text.Editable;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsChangePassActivity;

public class PasswordChangeClickListener implements View.OnClickListener
{
  private PasswordChangeClickListener(SettingsChangePassActivity activity)
  {
    this.activity = activity;
  }

  public PasswordChangeClickListener(SettingsChangePassActivity activity,PasswordShowCheckListener listener)
  {
    this(activity);

  }

  final SettingsChangePassActivity activity;

  @Override
  public void onClick(View view)
  {
    final Editable confirmEditable = SettingsChangePassActivity.getConfirmField(activity).getText();
    final Editable newPassEditable = SettingsChangePassActivity.getNewPassField(activity).getText();
    final Editable oldPassEditable = SettingsChangePassActivity.getOldPassField(activity).getText();

    // Returns silently if any field has no text object. The fields are then read again and
    // trimmed.
    if (confirmEditable == null || newPassEditable == null || oldPassEditable == null)
      return;

    final String currentPassword = SettingsChangePassActivity.getOldPassField(activity).getText().toString().trim();
    final String newPassword = SettingsChangePassActivity.getNewPassField(activity).getText().toString().trim();
    final String confirmPassword = SettingsChangePassActivity.getConfirmField(activity).getText().toString().trim();

    // Match is tested before length, so a short mismatched pair gets the mismatch message. Length
    // counts after trimming: " abcdef " becomes six characters and passes, while "abc12" has five
    // and is rejected. The current password is not checked here.
    if (!newPassword.equals(confirmPassword))
    {
      activity.showMessage("Password confirmation doesn't match", "Please try again.");
    }
    else if (newPassword.length() < 6)
    {
      activity.showMessage("Password must be at least 6 chars long", "Please try again.");
    }
    else
    {
      new PasswordChangeTask(this, currentPassword, newPassword).execute();
    }
  }
}
