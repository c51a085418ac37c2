/*
 * After each text change, the save button is enabled or disabled from the activity's
 * required-field check. The changed text is not read, and the two earlier callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.zalsavan.gtv.settings.SettingsEditAccountActivity;

/**
 * Enables the save button only while both name fields are filled.
 */
public class SaveButtonWatcher implements TextWatcher
{
  public SaveButtonWatcher(SettingsEditAccountActivity activity, Button saveButton)
  {
    this.activity = activity;
    this.saveButton = saveButton;
  }

  final SettingsEditAccountActivity activity;
  final Button saveButton;

  @Override
  public void afterTextChanged(Editable s)
  {
    // This runs on every edit, so the button follows the check after each keystroke or paste.
    saveButton.setEnabled(activity.hasRequiredFields());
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
