/*
 * Keeps the activity's submit button in step with its fields: after each edit, afterTextChanged
 * asks the activity whether credentials are present and sets the button's enabled state from that
 * answer.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalsavan.gtv.activity.fantasy.FantasyImportSiteActivity;

/**
 * Enables the sign-in button only while both the site username and the password are filled.
 */
public class CredentialsTextWatcher implements TextWatcher
{
  private CredentialsTextWatcher(FantasyImportSiteActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The listener argument is not used; construction goes through the private constructor, which
   * keeps only the activity.
   */
  public CredentialsTextWatcher(FantasyImportSiteActivity activity, FantasyImportCheckListener ignored)
  {
    this(activity);
  }

  final FantasyImportSiteActivity activity;

  @Override
  public void afterTextChanged(Editable s)
  {
    FantasyImportSiteActivity.getSubmitButton(activity).setEnabled(FantasyImportSiteActivity.hasCredentials(activity));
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
