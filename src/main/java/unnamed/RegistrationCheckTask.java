/*
 * Runs on a Timer thread. When fired while the alerts screen is visible, it posts a
 * RegistrationErrorRunnable to the UI thread; otherwise it does nothing. Throws are logged.
 */
package unnamed;

import com.zalsavan.gtv.settings.SettingsAlertsActivity;

import java.util.TimerTask;
import java.util.logging.Level;

public class RegistrationCheckTask extends TimerTask
{
  public RegistrationCheckTask(SettingsAlertsActivity activity)
  {
    this.activity = activity;
  }

  final SettingsAlertsActivity activity;

  @Override
  public void run()
  {
    try
    {
      if (SettingsAlertsActivity.getSelf(activity).isVisibleOnScreen())
        activity.runOnUiThread(new RegistrationErrorRunnable(this));
    }
    catch(Throwable e)
    {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
  }
}
