/*
 * Re-runs the whole sign-up form check after each edit to a watched field and sets the register
 * button's enabled state from the result. The rule itself lives in
 * SettingsSocialRegisterActivity.checkFormValid.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.zalsavan.gtv.settings.SettingsSocialRegisterActivity;

/**
 * Enables the register button only while the sign-up form is valid.
 */
public class SocialTextWatcher implements TextWatcher
{
  public SocialTextWatcher(SettingsSocialRegisterActivity activity, Button registerButton)
  {
    this.activity = activity;
    this.registerButton = registerButton;
  }

  final SettingsSocialRegisterActivity activity;
  final Button registerButton;

  @Override
  public void afterTextChanged(Editable s)
  {
    // This runs after the text has changed, so the check sees the new value; the other two
    // callbacks stay empty.
    registerButton.setEnabled(SettingsSocialRegisterActivity.checkFormValid(activity));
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
