/*
 * When the button is clicked, reads the password and new-address fields of the change-email screen
 * and starts an EmailChangeTask with both.
 */
package unnamed;

import android.text.Editable;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsChangeEmailActivity;

public class EmailChangeClickListener implements View.OnClickListener
{
  private EmailChangeClickListener(SettingsChangeEmailActivity activity)
  {
    this.activity = activity;
  }

  public EmailChangeClickListener(SettingsChangeEmailActivity activity,EmailShowPasswordListener listener)
  {
    this(activity);

  }

  final SettingsChangeEmailActivity activity;
  @Override
  public void onClick(View view)
  {
    final Editable passEditable = SettingsChangeEmailActivity.getPasswordField(activity).getText();
    // Trimmed, and empty when the field has no text object. No local check is made, so empty
    // values still go to the request.
    final String password = (passEditable != null) ? passEditable.toString().trim() : "";

    final Editable newEmailEditable = SettingsChangeEmailActivity.getEmailField(activity).getText();
    final String newEmail = (newEmailEditable != null) ? newEmailEditable.toString().trim() : "";

    new EmailChangeTask(this, newEmail, password).execute();
  }
}
