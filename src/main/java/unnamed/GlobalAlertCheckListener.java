/*
 * Handles the master alerts switch. It stores and saves the new setting, redraws the alerts list,
 * and then sends an AppsFlyer event and an app tracking event. Any throw is logged rather than
 * passed to the checkbox.
 */
package unnamed;

import android.widget.CompoundButton;

import com.appsflyer.AppsFlyerLib;
import com.zalsavan.gtv.settings.SettingsAlertsActivity;

import java.util.HashMap;
import java.util.logging.Level;

public class GlobalAlertCheckListener implements CompoundButton.OnCheckedChangeListener
{
  private GlobalAlertCheckListener(SettingsAlertsActivity activity)
  {
    this.activity = activity;
  }

  public GlobalAlertCheckListener(SettingsAlertsActivity activity,AlertsRegistrationCallback callback)
  {
    this(activity);

  }

  final SettingsAlertsActivity activity;

  @Override
  public void onCheckedChanged(CompoundButton checkBox, boolean b)
  {
    try
    {
      final String eventName;
      activity.getLogger().info(b ? "Enable alerts" : "Disable global alerts!");
      activity.getApp().setAlertsEnabled(b);

      activity.getApp().saveSettings();
      // The redraw lets AlertTypeAdapter reread the setting and enable or grey out the other rows.
      SettingsAlertsActivity.getAlertsAdapter(activity).notifyDataSetChanged();

      eventName = b ? "alert:on" : "alert:off";

      // Kept in its own try block, so a throw from the AppsFlyer call is logged and trackEvent
      // still runs.
      try {
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        String appsFlyerEvent = b ? "notifications_on" : "notifications_off";
        AppsFlyerLib.a(activity.getApplicationContext(), appsFlyerEvent, eventValue);
      }catch (Throwable e){
        activity.getLogger().log(Level.SEVERE,"problem with AppsFlyer event: ",e);
      }

      activity.getApp().trackEvent(
              "alert", "set", eventName, 0);
    }
    catch (Throwable e)
    {
      activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }

  }
}
