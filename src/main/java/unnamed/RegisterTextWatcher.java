/*
 * Each edit reruns the activity's static form check and sets the register button from its result.
 * The edited text is ignored, so the button reflects every field at once.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.zalsavan.gtv.settings.SettingsRegisterActivity;

/**
 * Enables the register button only while the registration form is ready.
 */
public class RegisterTextWatcher implements TextWatcher
{
  public RegisterTextWatcher(SettingsRegisterActivity activity, Button registerButton)
  {
    this.activity = activity;
    this.registerButton = registerButton;
  }

  final SettingsRegisterActivity activity;
  final Button registerButton;

  @Override
  public void afterTextChanged(Editable s)
  {
    // The button toggled is the one passed to the constructor, not one looked up from the
    // activity.
    registerButton.setEnabled(SettingsRegisterActivity.validateForm(activity));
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
