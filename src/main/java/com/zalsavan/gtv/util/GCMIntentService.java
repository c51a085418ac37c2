/*
 * Receives GCM push callbacks and forwards them as intents to ZalsavanForegroundService. Pushes
 * arrive through GCMReceiver, which calls startIntentService to take a shared static wake lock and
 * start this service; onDestroy releases that lock. Messages are filtered by zone against
 * ServerChoice.currentServer, and their string extras are then copied under renamed keys.
 * Registration changes update the App's stored state before the foreground service is told. Each
 * callback catches all throwables, so a failure is logged instead of crashing the service.
 */
package com.zalsavan.gtv.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalsavan.gtv.App;
import com.zalsavan.gtv.ZalsavanForegroundService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.ListenerHolder;

public class GCMIntentService extends GCMBaseIntentService {

    public App getApp() {
        return (App)getApplication();
    }

    public Logger getLogger() {
        // The logger is looked up on every call, and its level is reset to App.getLogLevel so that
        // a changed global level takes effect.
        Logger logger = Logger.getLogger(getClass().getSimpleName()+":zalsavan");
        if (logger.getLevel() != App.getLogLevel()) {
            logger.setLevel(App.getLogLevel());
        }
        return logger;
    }

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * The base class object is the monitor that guards creation and release of the process-wide
     * wakeLock.
     */
    private static final Object lock = GCMBaseIntentService.class;
    private static PowerManager.WakeLock wakeLock;

    static void startIntentService(Context context, Intent intent,String className) {
        synchronized(lock) {
            if (wakeLock == null) {
                // This is called from BroadcastReceiver, there is no init.
                PowerManager pm =
                        (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "GCM_LIB");
                // Not reference counted, so any number of acquire calls is undone by the single
                // release in onDestroy.
                wakeLock.setReferenceCounted(false);
            }
        }
        // Called outside the lock, because the lock only guards creation and the field is already
        // non-null here.
        wakeLock.acquire();
        intent.setClassName(context, className);
        // API 26 and above need startForegroundService to start a service from the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        try {
            // Errors from the base setup are logged and swallowed, so onCreate returns normally.
            super.onCreate();
        } catch(Throwable e) {
            getLogger().warning("cannot create gcm service: "+e);
        }
    }

    @Override
    public void onDestroy() {
        synchronized(lock) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        super.onDestroy();
    }


    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String zoneExt = intent.getStringExtra("zone");
            // Rejected pushes are dropped without starting any service.
            if (!isZoneAllowed(zoneExt)) {
                getLogger().warning("rejecting alert from zone: "+zoneExt);
                return;
            }

            // Any non-null type extra selects the TYPED_ALERT action; otherwise the push is
            // treated as a game alert.
            if (intent.getStringExtra("type") != null) {
                Intent i = new Intent(context, ZalsavanForegroundService.class);
                i.setAction("TYPED_ALERT");
                copyExtras(intent, i);
                startService(context, i);
            } else {
                Intent i = new Intent(context, ZalsavanForegroundService.class);
                i.setAction("com.zalsavan.game_alert");
                copyExtras(intent, i);
                startService(context, i);
            }
        } catch(Throwable e) {
            getLogger().log(Level.SEVERE, "cannot handle: ",e);
        }
    }

    /**
     * A missing zone is always allowed. For DEV, STAGE and PROD the zone must be a suffix of the
     * lowercased constant name: with SERVER_TYPE_STAGE, "stage" passes and "prod" fails. Every
     * other server accepts only "local".
     */
    private boolean isZoneAllowed(String zoneExt) {
        if (zoneExt != null) {
            switch (ServerChoice.currentServer) {
                case SERVER_TYPE_DEV:
                case SERVER_TYPE_STAGE:
                case SERVER_TYPE_PROD:
                    return ServerChoice.currentServer.name().toLowerCase().endsWith(zoneExt);
                default:
                    return "local".equals(zoneExt);
            }
        }
        return true;
    }

    /**
     * Maps incoming push extra names to the names the foreground service reads, e.g. "at_id"
     * becomes "away_team_id"; keys not listed here are not forwarded.
     */
    private static final Map<String,String> extraKeys;
    static {
        extraKeys = new HashMap<>();
        extraKeys.put("away", "away");
        extraKeys.put("home", "home");
        extraKeys.put("at_id", "away_team_id");
        extraKeys.put("ht_id", "home_team_id");
        extraKeys.put("id", "id");
        extraKeys.put("status", "status");
        extraKeys.put("rating", "rating");
        extraKeys.put("gex", "gex");
        extraKeys.put("splg", "splg");
        extraKeys.put("tsr", "gex_teaser");
        extraKeys.put("rnks", "rankings");
        extraKeys.put("scrs", "scores");
        extraKeys.put("type", "type");
        extraKeys.put("json", "json");
        extraKeys.put("msg", "msg");
        extraKeys.put("sender", "sender");
        extraKeys.put("gid", "gid");
        extraKeys.put("msg_id", "msg_id");
        extraKeys.put("zone", "zone");
    }

    private void copyExtras(Intent in, Intent out) {
        // Only string extras are read and absent keys are skipped; each key has its own try, so
        // one failure does not stop the rest.
        for (String key: extraKeys.keySet()) {
            try {
                String outKey = extraKeys.get(key);
                String extra = in.getStringExtra(key);
                if (extra != null) {
                    out.putExtra(outKey, extra);
                }
            } catch(Throwable e) {
                getLogger().log(Level.SEVERE, "problem: ",e);
            }
        }
    }


    @Override
    public void onRegistered(Context context, String regId) {
        try {
            getLogger().info("Google push registered: " + regId);
            // The id is stored before register_push is dispatched.
            getApp().setGcmRegId(regId);
            getApp().clearGoogleReg();
            Intent i = new Intent(context, ZalsavanForegroundService.class);
            i.setAction("com.zalsavan.register_push");
            startService(context, i);
        } catch(Throwable e) {
            getLogger().log(Level.SEVERE, "cannot handle: ",e);
        }
    }

    @Override
    protected void onError(Context context,String errId) {
        try {
            getLogger().info("gcm registration failed: " + errId);
        } catch(Throwable e) {
            getLogger().log(Level.SEVERE, "cannot handle: ",e);
        }
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        try {
            getLogger().info("Google push unregistered");
            // The stored registration is dropped and listeners are notified before need_google_reg
            // is set or cleared, depending on whether the App still needs push.
            getApp().removeInvisPref("gcm_reg");
            ListenerHolder.notifyListener();
            if (getApp().needsPush()) {
                getApp().setInvisPref("need_google_reg", "true");
            } else {
                getApp().removeInvisPref("need_google_reg");
            }
            Intent i = new Intent(context, ZalsavanForegroundService.class);
            i.setAction("com.zalsavan.unregister_push");
            startService(context, i);
        } catch(Throwable e) {
            getLogger().log(Level.SEVERE, "cannot handle: ",e);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            super.onStart(intent, startId);
        } catch(Throwable e) {
            getLogger().log(Level.SEVERE,"caught GCM superclass error: ",e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This value is returned if the base class throws, so the system will not restart the
        // service for this command.
        int ret = START_NOT_STICKY;
        try {
            ret = super.onStartCommand(intent, flags, startId);
        } catch(Throwable e) {
            getLogger().log(Level.SEVERE,"caught GCM superclass error",e);
        }
        return ret;
    }

    /**
     * Uses the same API-level branch as startIntentService, but without a wake lock.
     */
    private void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

}
