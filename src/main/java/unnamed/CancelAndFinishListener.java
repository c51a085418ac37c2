/*
 * On a dialog button click, sets the activity result to RESULT_CANCELED, dismisses the stored
 * dialog and opens the drawer panel. Any Throwable is caught and logged.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class CancelAndFinishListener implements DialogInterface.OnClickListener {
    final GuideActivity activity;
    final AlertDialog dialog;

    public CancelAndFinishListener(GuideActivity activity, AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface di, final int which) {
        // The three steps run in order, so one that throws leaves the remaining steps undone. For
        // example, the drawer stays closed if dismiss fails.
        try {
            activity.setResult(Activity.RESULT_CANCELED);
            dialog.dismiss();
            activity.openDrawerPanel();
        } catch (final Throwable ex) {
            activity.getLogger().log(Level.SEVERE, "problem: ", ex);
        }
    }
}
