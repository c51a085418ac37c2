/*
 * Shows the alerts settings list, one row per ALERT_TYPE in declaration order, leaving out the
 * fantasy row unless the user is logged in with fantasy enabled. Clicking the global row toggles
 * its checkbox. Other rows open the sound, sport, friend or fantasy screens or start a
 * registration ID update, but only while alerts are enabled. An update shows a progress dialog,
 * asks the app for a new ID and starts a 5 second timeout; onRegistrationResult cancels that timer
 * and posts a RegistrationIdUpdateRunnable to the UI thread.
 */
package com.zalsavan.gtv.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalsavan.gtv.activity.AbstractSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.ListenerHolder;
import unnamed.AlertsRegistrationCallback;
import unnamed.RegistrationIdUpdateRunnable;
import unnamed.RegistrationCheckTask;
import unnamed.AlertTypeAdapter;
import unnamed.GlobalAlertCheckListener;
import unnamed.AlertItemClickListener;
import unnamed.AlertViewHolder;
import unnamed.AlertDialogs;

public class SettingsAlertsActivity
  extends AbstractSettings
{
  private AlertTypeAdapter alertsAdapter;
  private ListView alertsList;
  private Timer requestTimer;
  /**
   * One shared checkbox listener, attached again by applyCheckState after every silent change.
   */
  private final GlobalAlertCheckListener checkChangeListener = new GlobalAlertCheckListener(this, null);
  /**
   * Progress dialog of the latest registration update, set by updateRegistrationId.
   */
  public ProgressDialog registrationDialog;
  private final SettingsAlertsActivity self2 = this;
  /**
   * Rows in display order; a list position indexes into this list, both in handleAlertClick and
   * through getAlertTypes.
   */
  private final List<SettingsAlertsActivity.ALERT_TYPE> alertTypes = new ArrayList();
  
  public static List<SettingsAlertsActivity.ALERT_TYPE> getAlertTypes(SettingsAlertsActivity activity)
  {
    return activity.alertTypes;
  }
  
  public static AlertTypeAdapter getAlertsAdapter(SettingsAlertsActivity activity)
  {
    return activity.alertsAdapter;
  }
  
  public static ListView getAlertsList(SettingsAlertsActivity activity)
  {
    return activity.alertsList;
  }
  
  public static GlobalAlertCheckListener getCheckChangeListener(SettingsAlertsActivity activity)
  {
    return activity.checkChangeListener;
  }
  
  public static SettingsAlertsActivity getSelf(SettingsAlertsActivity activity)
  {
    return activity.self2;
  }
  
  public static Timer setRequestTimer(SettingsAlertsActivity activity, Timer timer)
  {
    // The replaced timer is cancelled, so its thread ends.
    if (activity.requestTimer != null)
      activity.requestTimer.cancel();
    activity.requestTimer = timer;
    return timer;
  }
  
  public static void setCheckedSilently(SettingsAlertsActivity activity, CheckBox toCheck, boolean checked)
  {
    activity.applyCheckState(toCheck, checked);
  }
  
  public static void handleAlertClickAt(SettingsAlertsActivity activity, int position)
  {
    activity.handleAlertClick(position);
  }
  
  public SettingsAlertsActivity()
  {
    super("Alerts");
  }
  
  @Override
  public void doCreate(Bundle savedInstanceState)
  {
    setContentView(LayoutResources.settings_alerts_layout);
    
    boolean fantasyOn = (getApp().isLoggedIn()) && (getApp().isFantasyEnabled());
    SettingsAlertsActivity.ALERT_TYPE[] arrayOfAlertType;
    int j = (arrayOfAlertType = SettingsAlertsActivity.ALERT_TYPE.values()).length;
    for (int i = 0; i < j; i++)
    {
      SettingsAlertsActivity.ALERT_TYPE alert = arrayOfAlertType[i];
      // Every type is kept except the fantasy one, which is kept only when fantasyOn is true.
      if ((fantasyOn) || (SettingsAlertsActivity.ALERT_TYPE.ALERT_INDEX_FANTASY != alert)) {
        this.alertTypes.add(alert);
      }
    }
    this.alertsAdapter = new AlertTypeAdapter(this, this);
    this.alertsList = ((ListView)findViewById(ViewIds.alerts_list));
    this.alertsList.setAdapter(this.alertsAdapter);
    this.alertsList.setOnItemClickListener(new AlertItemClickListener(this, null));
    
    // Registers an AlertsRegistrationCallback for this activity with ListenerHolder.
    ListenerHolder.setListener(new AlertsRegistrationCallback(this));
  }
  
  /**
   * The pending timeout is cancelled first, so its RegistrationCheckTask does not run if it has
   * not started yet. The UI work is posted through runOnUiThread, so this method can be called
   * from a non-UI thread.
   */
  public void onRegistrationResult(Boolean result)
  {
    if (this.requestTimer != null)
    {
      this.requestTimer.cancel();
      this.requestTimer = null;
    }
    runOnUiThread(new RegistrationIdUpdateRunnable(this, result));
  }
  
  /**
   * One-shot RegistrationCheckTask after 5000 ms, on a new Timer thread named "requestTimeout".
   */
  private void startRequestTimeout()
  {
    this.requestTimer = new Timer("requestTimeout");
    TimerTask task = new RegistrationCheckTask(this);
    this.requestTimer.schedule(task, 5000L);
  }
  
  /**
   * Works the limit with lastAttempt against the clock. If the last attempt was 9 minutes ago, now
   * minus 600000 is a minute before lastAttempt, so only the alert is shown. At exactly 10 minutes
   * the two are equal, not less, so the update goes ahead.
   */
  private void updateRegistrationId()
  {
    long lastAttempt = getApp().getLastRegistrationAttempt();
    long now = System.currentTimeMillis();
    // Allow at most one update attempt per 10 minutes.
    if (now - 600000L < lastAttempt) {
      AlertDialogs.showAlert(this.self2, "Not Updating Registration ID", "An attempt has already been made within the last 10 minutes.  Please try again later.");
    } else {
      // Indeterminate progress dialog with an empty title, shown before the request and the
      // timeout start.
      this.registrationDialog = ProgressDialog.show(this.self2, "", "Updating Registration ID", true);
      
      getApp().requestRegistrationId();
      
      startRequestTimeout();
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    
    getApp().trackPage("/prefs/alerts");
  }
  
  private void applyCheckState(CheckBox toCheck, boolean checked)
  {
    // Detaching the listener keeps this programmatic change from reaching
    // GlobalAlertCheckListener. The shared listener is then attached again, replacing any other
    // listener the box had.
    toCheck.setOnCheckedChangeListener(null);
    toCheck.setChecked(checked);
    toCheck.setOnCheckedChangeListener(this.checkChangeListener);
  }
  
  private void handleAlertClick(int position)
  {
    try
    {
      SettingsAlertsActivity.ALERT_TYPE alert = this.alertTypes.get(position);
      if (alert == SettingsAlertsActivity.ALERT_TYPE.ALERT_INDEX_GLOBAL)
      {
        // The global row toggles the checkbox of the child view at this position; toggle goes
        // through setChecked, so the attached listener runs. A null view or holder makes the click
        // do nothing.
        View view = this.alertsList.getChildAt(position);
        AlertViewHolder holder;
        if (view != null)
        {
          holder = (AlertViewHolder)view.getTag();
          if (holder != null) {
            holder.checkBox.toggle();
          }
        }
      }
      else if (getApp().areAlertsEnabled())
      {
        switch (alert)
        {
        case ALERT_INDEX_SOUNDS: 
          startActivity(new Intent(getActivityContext(), SettingsSoundsActivity.class));
          break;
        case ALERT_INDEX_SPORT: 
          Intent i;
          // Without favorites, sport selection opens along with a "Please select favorites"
          // message.
          if (getApp().hasFavorites())
          {
            i = new Intent(getActivityContext(), SettingsFavSportsActivity.class);
            startActivity(i);
          }
          else
          {
            i = new Intent(getActivityContext(), SettingsSportsSelectActivity.class);
            startActivity(i);
            
            showSuccessMessage("Please select favorites", "");
          }
          break;
        case ALERT_INDEX_REGISTRATION: 
          // updateRegistrationId enforces the ten-minute limit itself.
          updateRegistrationId();
          break;
        case ALERT_INDEX_FRIEND: 
          startActivity(new Intent(getActivityContext(), SettingsFriendAlertsActivity.class));
          break;
        case ALERT_INDEX_FANTASY: 
          launchFantasyTeams();
        }
      }
    }
    catch (Throwable t)
    {
      getLogger().log(Level.SEVERE, "Cannot handle: ", t);
    }
  }
  
  @Override
  protected String getSettingsTitle()
  {
    return "#014";
  }

    /**
     * Declaration order is the row order doCreate builds.
     */
    public enum ALERT_TYPE
    {
      ALERT_INDEX_GLOBAL,  ALERT_INDEX_SPORT,  ALERT_INDEX_FRIEND,  ALERT_INDEX_FANTASY,  ALERT_INDEX_SOUNDS,  ALERT_INDEX_REGISTRATION;
    }
}
