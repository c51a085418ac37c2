/*
 * Button handler that closes the AlertDialog it was built with.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.AbstractSettings;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    final AbstractSettings settings;
    final AlertDialog dialog;

    public DismissDialogListener(AbstractSettings settings, AlertDialog alertDialog) {
        this.settings = settings;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // This dismisses the stored AlertDialog, not the DialogInterface passed in, and the two
        // need not be the same object.
        this.dialog.dismiss();
    }
}
