/*
 * Dialog click handler that dismisses the dialog it was built with, then calls launchFriends on
 * the activity. Errors are logged.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class DismissAndReloadListener implements DialogInterface.OnClickListener {
    final GuideActivity activity;
    final AlertDialog dialog;

    public DismissAndReloadListener(GuideActivity activity, AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface di, final int which) {
        try {
            // The stored dialog is closed rather than the di argument. A Throwable from either
            // call is caught and logged at SEVERE.
            dialog.dismiss();
            activity.launchFriends();
        } catch (final Throwable ex) {
            activity.getLogger().log(Level.SEVERE, "problem: ", ex);
        }
    }
}
