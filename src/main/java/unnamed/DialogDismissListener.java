/*
 * Dismisses the dialog it was built with when a button is pressed; FantasyImportTask attaches it
 * to the Ok button of its login help dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final FantasyImportTask outer;
    final AlertDialog dialog;

    DialogDismissListener(FantasyImportTask fantasyImportTask, AlertDialog dialog) {
        outer = fantasyImportTask;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
