/*
 * Handles the Ok button of alerts from AlertDialogs: it dismisses the dialog it was built with
 * and, if told at construction, finishes the owning activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

final class AlertDismissClickListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;
    final boolean finishOnClick;
    final AbstractActivity activity;

    AlertDismissClickListener(final AlertDialog dialog, final boolean finishOnClick, final AbstractActivity activity) {
        this.dialog = dialog;
        this.finishOnClick = finishOnClick;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        try {
            // Dismiss runs before finish; a throwable from either is logged through the activity's
            // logger rather than passed to the dialog.
            dialog.dismiss();
            if(finishOnClick) {
                activity.finish();
            }
        } catch(Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Problem with alert: ", t);
        }
    }
}
