/*
 * When clicked, reads the first and last names from the account edit screen and starts an
 * AccountNameUpdateTask with them. That task disables the save button while it runs.
 */
package unnamed;

import android.text.Editable;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsEditAccountActivity;

public class SaveAccountClickListener implements View.OnClickListener
{
  
  private SaveAccountClickListener(SettingsEditAccountActivity activity)
  {
    this.activity = activity;
  }

  public SaveAccountClickListener(SettingsEditAccountActivity activity,SaveButtonWatcher accessor)
  {
    this(activity);

  }

  final SettingsEditAccountActivity activity;

  @Override
  public void onClick(View view)
  {
    final Editable firstEditable = SettingsEditAccountActivity.getFirstNameField(activity).getText();
    final Editable lastEditable = SettingsEditAccountActivity.getLastNameField(activity).getText();

    // Returns silently when a field has no text object. Otherwise the values are trimmed but not
    // checked for being empty, so blank names are still sent.
    if (firstEditable == null || lastEditable == null)
      return;

    final String firstName = SettingsEditAccountActivity.getFirstNameField(activity).getText().toString().trim();
    final String lastName = SettingsEditAccountActivity.getLastNameField(activity).getText().toString().trim();

    saveAccount(firstName, lastName);
  }

  private void saveAccount(String firstName, String lastName)
  {
    new AccountNameUpdateTask(this, firstName, lastName).execute();
  }
}
