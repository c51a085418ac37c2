package com.samsung.android.sdk.richnotification;

// Stand-in for the Samsung rich notification SDK's SrnAction and its CallbackIntent.

import android.content.Intent;

public abstract class SrnAction {

    public static class CallbackIntent {
        private final Intent intent;

        private CallbackIntent(Intent intent) {
            this.intent = intent;
        }

        public static CallbackIntent getActivityCallback(Intent intent) {
            return new CallbackIntent(intent);
        }
    }
}
