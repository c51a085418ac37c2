/*
 * On the UI thread, closes the registration dialog if one is open, shows a registration-ID error
 * alert, and passes null to setRequestTimer for the activity.
 */
package unnamed;

import com.zalsavan.gtv.settings.SettingsAlertsActivity;

class RegistrationErrorRunnable implements Runnable
{
  RegistrationErrorRunnable(RegistrationCheckTask parent)
  {
    task = parent;
  }

  final RegistrationCheckTask task;

  @Override
  public void run()
  {
    if (task.activity.registrationDialog != null)
      task.activity.registrationDialog.dismiss();

    final SettingsAlertsActivity self = SettingsAlertsActivity.getSelf(task.activity);

    AlertDialogs.showAlert(self, "Error Updating Registration ID", "Please try again later.");
    SettingsAlertsActivity.setRequestTimer(task.activity, null);
  }
}
