package unnamed;

// Stand-in for the GCM client library's GCMRegistrar. No push service can be reached, so the
// registration is made and kept on the device: register stores an id in the preferences and hands
// it to the app's GCM receiver as the push service would.

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GcmRegistrar {

    private static String receiverClassName;

    private GcmRegistrar() {
    }

    public static void setReceiverClassName(String className) {
        receiverClassName = className;
    }

    public static boolean isRegistered(Context context) {
        return prefs(context).getString("regId", "").length() > 0;
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        SharedPreferences prefs = prefs(context);
        String registrationId = prefs.getString("regId", "");
        if (registrationId.length() == 0) {
            registrationId = "local-" + UUID.randomUUID();
            prefs.edit().putString("regId", registrationId).commit();
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("registration_id", registrationId);
        if (receiverClassName != null) {
            intent.setClassName(context, receiverClassName);
        } else {
            intent.setPackage(context.getPackageName());
        }
        context.sendBroadcast(intent);
    }

    public static void unregister(Context context) {
        SharedPreferences prefs = prefs(context);
        String registrationId = prefs.getString("regId", "");
        prefs.edit().remove("regId").commit();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("unregistered", registrationId);
        if (receiverClassName != null) {
            intent.setClassName(context, receiverClassName);
        } else {
            intent.setPackage(context.getPackageName());
        }
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
