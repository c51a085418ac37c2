/*
 * Keeps the change button's enabled state in step with the form's validity after each text edit;
 * the before and on callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.zalsavan.gtv.settings.SettingsChangeEmailActivity;

/**
 * Enables the change button only while the change-email form is valid.
 */
public class EmailTextWatcher implements TextWatcher
{
  public EmailTextWatcher(SettingsChangeEmailActivity activity, Button changeButton)
  {
    this.activity = activity;
    this.changeButton = changeButton;
  }

  final SettingsChangeEmailActivity activity;
  final Button changeButton;

  @Override
  public void afterTextChanged(Editable s)
  {
    // Ignores the edited text s and asks the activity to validate the whole form each time.
    changeButton.setEnabled(activity.isFormValid());
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
