/*
 * Dismisses the alert dialog it was built with when its button is clicked, and ignores the dialog
 * and button passed in.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

class SportsBarDialogDismissListener implements DialogInterface.OnClickListener
{
	final SportsBarLocationClickListener o;
	final AlertDialog d;

	SportsBarDialogDismissListener(SportsBarLocationClickListener o,
											   AlertDialog d) { this.o = o; this.d = d; }

	@Override public void onClick(DialogInterface dialog, int which) { d.dismiss(); }
}
