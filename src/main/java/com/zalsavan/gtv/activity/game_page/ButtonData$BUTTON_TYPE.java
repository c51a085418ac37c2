package com.zalsavan.gtv.activity.game_page;

/**
 * SET_TV_PROVIDER, LIVE_TV and DVR are never visible, per ButtonData.isVisibleType.
 */
public enum ButtonData$BUTTON_TYPE {
    SET_TV_PROVIDER, LIVE_TV, DVR, TV_LISTINGS, ONLINE_RESOURCE, FIND_LOCAL_BAR, HIGHLIGHT, SLING
}
