/*
 * Forwards a tap on a row of the alerts settings list to
 * SettingsAlertsActivity.handleAlertClickAt, passing the tapped row's position unchanged along
 * with the activity held since construction.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.SettingsAlertsActivity;

public class AlertItemClickListener implements AdapterView.OnItemClickListener
{

  private AlertItemClickListener(SettingsAlertsActivity activity)
  {
    this.activity = activity;
  }

  public AlertItemClickListener(SettingsAlertsActivity activity,AlertsRegistrationCallback callback)
  {
    this(activity);

  }

  final SettingsAlertsActivity activity;

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int item, long id)
  {
    SettingsAlertsActivity.handleAlertClickAt(activity, item);
  }
}
