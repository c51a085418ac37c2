package com.appsflyer;

// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib), with the obfuscated
// static names the app calls. Nothing is sent anywhere: events are only logged under the SDK's
// tag, and its small state stays in memory and in the "appsflyer-data" preferences.

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer_3.0";
    private static final Map<String, String> properties = new HashMap<String, String>();
    private static boolean resending;
    private static long lastResendTime;
    private static ScheduledExecutorService executor;

    /**
     * Receives install conversion data or its failure message.
     */
    public interface ConversionListener {
        void a(Map<String, String> conversionData);

        void a(String errorMessage);
    }

    /** setAppsFlyerKey */
    public static void b(String key) {
        properties.put("AppsFlyerKey", key);
    }

    /** a stored property, e.g. "AppsFlyerKey" */
    public static String a(String name) {
        return properties.get(name);
    }

    /** sendTracking: there is no attribution server, so only the call is logged. */
    public static void a(Context context) {
        Log.i(TAG, "tracking start");
    }

    /** trackEvent */
    public static void a(Context context, String eventName, Map<String, Object> eventValues) {
        trackEvent(context, eventName, eventValues);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event: " + eventName + " " + eventValues);
    }

    /** true while cached requests are being resent */
    public static boolean c() {
        return resending;
    }

    public static void a(boolean isResending) {
        resending = isResending;
    }

    public static void a(long resendTime) {
        lastResendTime = resendTime;
    }

    public static ScheduledExecutorService d() {
        return executor;
    }

    public static void a(ScheduledExecutorService executorService) {
        executor = executorService;
    }

    /** sends a request to the attribution server: there is none, so nothing is sent. */
    public static void a(String url, String postData, String key, WeakReference<Context> contextRef,
                         String cacheKey, String tag, boolean isNewRequest) {
        Log.i(tag, "not sent: " + url);
    }

    /** debug logging on */
    public static boolean e(Context context) {
        return false;
    }

    /** the install's own id, made once and kept in the preferences */
    public static String f(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    /** the advertising id for the install: none on this device */
    public static String b(Context context, String uid) {
        return null;
    }

    /** the device id */
    public static String d(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void a(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void a(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void a(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /** the conversion listener: the app registers none */
    public static ConversionListener b() {
        return null;
    }

    /** the stored attribution data */
    public static Map<String, String> b(Context context) throws AttributionIDNotReady {
        String json = prefs(context).getString("attributionId", null);
        if (json == null) {
            throw new AttributionIDNotReady();
        }
        return c(json);
    }

    /** a JSON object's values as strings; unparsable text gives an empty map */
    public static Map<String, String> c(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.isNull(key) ? null : object.get(key).toString());
            }
        } catch (JSONException e) {
            Log.w(TAG, "cannot parse: " + e);
        }
        return map;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }
}
