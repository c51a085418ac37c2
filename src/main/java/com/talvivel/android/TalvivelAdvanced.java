/*
 * Static entry points that forward URL retrieval, invite counting and invite-page tracking to the
 * one shared TalvivelService instance.
 */
package com.talvivel.android;

import com.talvivel.android.interfaces.GetUrlCallback;

/**
 * Interface for advanced developer facing API.
 */
public class TalvivelAdvanced {

    public static void getUrl(GetUrlCallback callback){
        // The callback is passed on unchanged, and the URL reaches the caller through it rather
        // than as a return value.
        TalvivelService.getInstance().getUrl(callback);
    }

    /* ================================================================= */
    /* Send Messages                                                     */
    /* ================================================================= */

    public static void trackInvites(int numberOfInvites, String source) {
        // This entry point always passes true as the third argument.
        TalvivelService.getInstance().trackInvites(numberOfInvites, source, true);
    }


    /* ================================================================= */
    /* Invite Page                                                       */
    /* ================================================================= */

    public static void trackInviteActivityShown() {
        TalvivelService.getInstance().trackInviteActivityShown();
    }


}
