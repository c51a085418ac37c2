/*
 * Routes incoming GCM broadcasts to GCMIntentService. From API 26 the base receiver's handling is
 * replaced: the action is logged, the receiver class name is recorded with GcmRegistrar once per
 * process, and GCMIntentService.startIntentService takes the wake lock and starts the service in
 * the foreground. Older versions use the base onReceive.
 */
package com.zalsavan.gtv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

import unnamed.GcmRegistrar;

public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }

    /**
     * Static, so the recording happens once per process rather than once per receiver instance.
     */
    private static boolean classLogged;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.v("GCMReceiver","onReceive: "+intent.getAction());
            // register this receiver's class name once, unless it is the base receiver
            if (!classLogged) {
                classLogged = true;
                String className = getClass().getName();
                if (!className.equals(GCMBroadcastReceiver.class.getName())) {
                    GcmRegistrar.setReceiverClassName(className);
                }
            }
            String gcmClassName = getGCMIntentServiceClassName(context);
            Log.v("GCMReceiver", "GCM IntentService class: " + gcmClassName);
            GCMIntentService.startIntentService(context, intent,gcmClassName);

            // Reports the broadcast as handled, with no result data.
            setResult(Activity.RESULT_OK, null  /* data */, null /* extra */);
        } else {
            super.onReceive(context, intent);
        }
    }
}
