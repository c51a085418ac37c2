/*
 * Keeps each value the app sets in a field and does nothing else with them.
 */
package com.samsung.android.sdk.richnotification.actions;

// Stand-in for the Samsung rich notification SDK's SrnHostAction: an action run on the phone.

import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;

public class SrnHostAction extends SrnAction {
    private final String label;
    private SrnImageAsset icon;
    private String toast;
    private CallbackIntent callbackIntent;

    public SrnHostAction(String label) {
        this.label = label;
    }

    public void setIcon(SrnImageAsset icon) {
        this.icon = icon;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public void setCallbackIntent(CallbackIntent callbackIntent) {
        this.callbackIntent = callbackIntent;
    }
}
