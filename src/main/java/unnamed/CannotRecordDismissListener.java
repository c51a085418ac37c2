/*
 * Gives the "Cannot Record" dialog's Ok button a handler that closes the dialog it was clicked on.
 */
package unnamed;

import android.content.DialogInterface;

class CannotRecordDismissListener implements DialogInterface.OnClickListener {

	final RecordLoaderCallbacks owner;
	CannotRecordDismissListener(RecordLoaderCallbacks owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
