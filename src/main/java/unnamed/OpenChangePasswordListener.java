/*
 * Opens the change-password screen from the account edit screen with request code 5260.
 * PasswordChangeTask sets RESULT_OK before finishing on success. Any throw while starting the
 * screen is logged rather than reaching the click dispatcher.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsChangePassActivity;
import com.zalsavan.gtv.settings.SettingsEditAccountActivity;

import java.util.logging.Level;

public class OpenChangePasswordListener implements View.OnClickListener
{
  private OpenChangePasswordListener(SettingsEditAccountActivity activity)
  {
    this.activity = activity;
  }

  public OpenChangePasswordListener(SettingsEditAccountActivity activity,SaveButtonWatcher accessor)
  {
    this(activity);
  }

  final SettingsEditAccountActivity activity;

  @Override
  public void onClick(View view)
  {
    try
    {
      Intent emailIntent = new Intent(activity.getActivityContext(), SettingsChangePassActivity.class);
      activity.startActivityForResult(emailIntent, 5260);
    }
    catch (Throwable e)
    {
      activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }
}
