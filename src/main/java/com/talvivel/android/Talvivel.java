package com.talvivel.android;

import android.content.Context;

import com.talvivel.android.helpers.Email;
import com.talvivel.android.interfaces.GetMetaDataCallback;

/**
 * Interface for the Talvivel SDK.
 */
public class Talvivel {

    /**
     * Whether or not logging is enabled or disabled.
     */
    public static boolean TALVIVEL_ENABLE_LOGGING = true;

    /**
     * The Talvivel connection timeout in milliseconds.
     */
    public static int TALVIVEL_CONNECTION_TIMEOUT = 3 * 1000;

    /**
     * The Talvivel socket timeout in milliseconds.
     */
    public static int TALVIVEL_SOCKET_TIMEOUT = 5 * 1000;


    /* ================================================================= */
    /* Initialization                                                   */
    /* ================================================================= */

    /**
     * Set the app key and secret key with the <code>GetMetaDataCallback</code>.
     *
     * @param context the context.
     * @param appKey the app's app key.
     * @param secretKey the app's secret key.
     * @param callback the callback for the meta data.
     */
    public static void setAppKeyAndSecretKey(Context context, String appKey, String secretKey, GetMetaDataCallback callback) {
        // Every static entry point shares the single TalvivelService instance, so setting keys here
        // affects all later calls.
        TalvivelService.getInstance().setAppKeyAndSecretKey(context, appKey, secretKey, callback);
    }

    /**
     * Set the app key and secret key without the <code>GetMetaDataCallback</code>.
     *
     * @param context the context.
     * @param appKey the app's app key.
     * @param secretKey the app's secret key.
     */
    public static void setAppKeyAndSecretKey(Context context, String appKey, String secretKey) {
        // A null callback means no meta data callback, so the service must accept null here.
        TalvivelService.getInstance().setAppKeyAndSecretKey(context, appKey, secretKey, null);
    }

    /* ================================================================= */
    /* Talvivel Invite Page                                                 */
    /* ================================================================= */

    /**
     * Get the activity class that should be used for sharing the Talvivel url.
     *
     * @return the activity class that should be used.
     */
    public static Class<?> getInviteActivityClass() {
        // Returns a class, not an instance; the caller starts the activity with it.
        return TalvivelService.getInstance().getInviteActivityClass();
    }



    /* ================================================================= */
    /* User Information                                                  */
    /* ================================================================= */

    /**
     * Set the user's email address and name.
     *
     * @param email email address of the user.
     * @param name name of the user.
     */
    public static void setUserEmailAndName(String email, String name) {
        // The helper takes name before email, the reverse of this method's parameter order.
        // Swapping these arguments would store the email as the name.
        Email.getInstance().setSenderNameAndEmail(name, email);
    }

}
