package com.zalsavan.gtv.settings;

/**
 * Row kinds. The list order comes from rebuildList, not from this declaration order.
 */
public enum SettingsActivity$SETTING_TYPE
{
  SETTING_ACCOUNT,  SETTING_SPORTS,  SETTING_LOCATIONS,  SETTING_ALERTS,  SETTING_FRIENDS,  SETTING_DISPLAY_SCORES,  SETTING_FEEDBACK,  SETTING_FANTASY,  SETTING_ABOUT;
}
