/*
 * After each edit, afterTextChanged reads the activity's login button through a static accessor
 * and enables it exactly when isFormFilled reports true; the other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalsavan.gtv.settings.SettingsLoginActivity;

/**
 * Enables the login button only while both the email and the password are filled.
 */
public class LoginTextWatcher implements TextWatcher
{
  private LoginTextWatcher(SettingsLoginActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The listener argument is ignored; only the activity is kept.
   */
  public LoginTextWatcher(SettingsLoginActivity activity, LoginButtonClickListener ignored)
  {
    this(activity);
  }

  final SettingsLoginActivity activity;

  @Override
  public void afterTextChanged(Editable s)
  {
    SettingsLoginActivity.getLoginButton(activity).setEnabled(SettingsLoginActivity.isFormFilled(activity));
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
