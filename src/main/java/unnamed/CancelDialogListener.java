/*
 * Closes its dialog when the chosen button is clicked, using DialogInterface.cancel.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.activity.AbstractSettings;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    final AbstractSettings settings;

    public CancelDialogListener(AbstractSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
    }
}
