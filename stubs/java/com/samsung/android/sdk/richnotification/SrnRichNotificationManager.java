package com.samsung.android.sdk.richnotification;

// Stand-in for the Samsung rich notification SDK's SrnRichNotificationManager. A watch is a
// device, and none is connected here: isConnected is false and nothing is delivered.

import android.content.Context;

public class SrnRichNotificationManager {
    public SrnRichNotificationManager(Context context) {
    }

    public boolean isConnected() {
        return false;
    }

    public void start() {
    }

    public void stop() {
    }

    public void notify(SrnRichNotification notification) {
    }
}
