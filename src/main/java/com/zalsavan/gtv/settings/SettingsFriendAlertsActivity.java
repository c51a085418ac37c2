/*
 * Shows two friend alert rows, in the order set by alertIndexes when doCreate fills it, with one
 * checkbox listener shared by all rows. Row clicks go through toggleRow, which finds the row's
 * checkbox through its view-holder tag and toggles it. setCheckedSilently changes a checkbox
 * without firing the shared listener. Static helpers let the adapter and listener classes reach
 * these members.
 */
package com.zalsavan.gtv.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalsavan.gtv.activity.AbstractSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.FriendAlertsAdapter;
import unnamed.FriendAlertsCheckListener;
import unnamed.FriendAlertsItemClickListener;
import unnamed.FriendAlertsViewHolder;
import unnamed.LayoutResources;
import unnamed.ViewIds;

public class SettingsFriendAlertsActivity extends AbstractSettings {

  /** Alert types, in the order of the list rows. */
  private final List<SettingsFriendAlertsActivity.FRIEND_ALERT_INDEX> alertIndexes = new ArrayList<SettingsFriendAlertsActivity.FRIEND_ALERT_INDEX>();

  private ListView alertsList;
  private FriendAlertsCheckListener checkListener;

  public static List<SettingsFriendAlertsActivity.FRIEND_ALERT_INDEX> getAlertIndexes(SettingsFriendAlertsActivity activity) {
    return activity.alertIndexes;
  }

  public static ListView getAlertsList(SettingsFriendAlertsActivity activity) {
    return activity.alertsList;
  }

  public static FriendAlertsCheckListener getCheckListener(SettingsFriendAlertsActivity activity) {
    return activity.checkListener;
  }

  public static void setBoxChecked(SettingsFriendAlertsActivity activity, CheckBox checkbox, boolean checked) {
    activity.setCheckedSilently(checkbox, checked);
  }

  public static void toggleRowAt(SettingsFriendAlertsActivity activity, int position) {
    activity.toggleRow(position);
  }

  public static void setAllAlerts(SettingsFriendAlertsActivity activity, boolean wasEnabled) {
    activity.onNotificationPrefChanged(wasEnabled);
  }

  public SettingsFriendAlertsActivity() {
    super("Friend Alerts");
  }

  @Override
  public void doCreate(Bundle savedInstanceState) {
    setContentView(LayoutResources.settings_friend_alerts_activity);
    alertsList = (ListView) findViewById(ViewIds.alerts_list);
    // Entries are added before the adapter is created, and this add order is the row order.
    alertIndexes.add(SettingsFriendAlertsActivity.FRIEND_ALERT_INDEX.FRIEND_ALERT_INDEX_ZALSAVAN_IT);
    alertIndexes.add(SettingsFriendAlertsActivity.FRIEND_ALERT_INDEX.FRIEND_ALERT_INDEX_FRIEND_FOLLOWS);
    FriendAlertsAdapter friendAlertsAdapter = new FriendAlertsAdapter(this, this);
    alertsList.setAdapter(friendAlertsAdapter);
    alertsList.setOnItemClickListener(new FriendAlertsItemClickListener(this));
    // Created after the adapter is set. setCheckedSilently reattaches whatever this field holds at
    // the moment it is called.
    checkListener = new FriendAlertsCheckListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    getApp().trackPage("/prefs/friend_alerts");
  }

  private void setCheckedSilently(CheckBox checkbox, boolean checked) {
    // Detaching first keeps setChecked from firing the listener, so setting a stored state is not
    // treated as a user change. The listener is reattached right afterwards.
    checkbox.setOnCheckedChangeListener(null);
    checkbox.setChecked(checked);
    checkbox.setOnCheckedChangeListener(checkListener);
  }

  private void toggleRow(int position) {
    try {
      // getChildAt counts only row views currently laid out, starting from the first visible one.
      // If the view or its holder is missing, the toggle does nothing.
      View view = alertsList.getChildAt(position);
      if (view != null) {
        FriendAlertsViewHolder holder = (FriendAlertsViewHolder) view.getTag();
        if (holder != null) {
          // toggle fires the attached checked-change listener, unlike setCheckedSilently.
          holder.checkbox.toggle();
        }
      }

    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }

  @Override
  protected String getSettingsTitle() {
    return "#008";
  }

    public enum FRIEND_ALERT_INDEX {
      FRIEND_ALERT_INDEX_ZALSAVAN_IT,
      FRIEND_ALERT_INDEX_FRIEND_FOLLOWS;
    }
}
