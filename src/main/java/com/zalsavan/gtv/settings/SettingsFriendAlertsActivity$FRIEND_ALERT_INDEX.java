package com.zalsavan.gtv.settings;

/**
 * Constants are added to alertIndexes in declaration order, one row each.
 */
public enum SettingsFriendAlertsActivity$FRIEND_ALERT_INDEX {
  FRIEND_ALERT_INDEX_ZALSAVAN_IT,
  FRIEND_ALERT_INDEX_FRIEND_FOLLOWS;
}
