/*
 * Dismisses the dialog it was built with, clears the dialog the activity stores and then finishes
 * the activity; any error is logged at SEVERE.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

import java.util.logging.Level;

public class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;
    final SettingsTeamDetailActivity activity;

    public DismissAndFinishListener(SettingsTeamDetailActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dlg, int id) {
        try {
            dialog.dismiss();

            // Cleared before finishing, so the activity keeps no reference to the dismissed
            // dialog.
            activity.setDialog((Dialog) null);

            activity.finish();
        } catch (Throwable t ) {
            activity.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    }
}
