/*
 * Opens the change-email screen from the account edit screen with request code 1015.
 * EmailChangeTask sets RESULT_OK before finishing on success. Any throw while starting the screen
 * is logged rather than reaching the click dispatcher.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsChangeEmailActivity;
import com.zalsavan.gtv.settings.SettingsEditAccountActivity;

import java.util.logging.Level;

public class OpenChangeEmailListener implements View.OnClickListener
{

  private OpenChangeEmailListener(SettingsEditAccountActivity activity)
  {
    this.activity = activity;
  }

  public OpenChangeEmailListener(SettingsEditAccountActivity activity,SaveButtonWatcher accessor)
  {
    this(activity);

  }

  final SettingsEditAccountActivity activity;

  @Override
  public void onClick(View view)
  {
    try
    {
      Intent emailIntent = new Intent(activity.getActivityContext(), SettingsChangeEmailActivity.class);
      activity.startActivityForResult(emailIntent, 1015);
    }
    catch (Throwable e)
    {
      activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }
}
