/*
 * Each enum here has a single value, while the Samsung SDK's alert and popup types offer more
 * choices.
 */
package com.samsung.android.sdk.richnotification;

// Stand-in for the Samsung rich notification SDK's SrnRichNotification: holds what the app sets.

import android.content.Context;

import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.util.ArrayList;
import java.util.List;

public class SrnRichNotification {

    public enum AlertType {
        SOUND_AND_VIBRATION
    }

    public enum PopupType {
        NORMAL
    }

    private String readoutTitle;
    private String readout;
    private SrnStandardTemplate primaryTemplate;
    private final List<SrnAction> actions = new ArrayList<SrnAction>();
    private AlertType alertType;
    private PopupType popupType;

    public SrnRichNotification(Context context) {
    }

    public void setReadout(String title, String readout) {
        this.readoutTitle = title;
        this.readout = readout;
    }

    public void setPrimaryTemplate(SrnStandardTemplate template) {
        this.primaryTemplate = template;
    }

    public void addActions(List<SrnAction> actions) {
        this.actions.addAll(actions);
    }

    public void setAlertType(AlertType alertType, PopupType popupType) {
        this.alertType = alertType;
        this.popupType = popupType;
    }
}
