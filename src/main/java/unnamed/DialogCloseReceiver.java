/*
 * Finishes a dialog activity when any broadcast reaches this receiver. Whatever the intent says,
 * the result is the same: the activity held since construction is finished.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.activity.nobar.DialogActivity;

import java.util.logging.Level;

public class DialogCloseReceiver extends BroadcastReceiver {

	final DialogActivity activity;
	
	public DialogCloseReceiver(DialogActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		// A failure to finish is logged on the activity's logger, not thrown out of the broadcast
		// callback.
		try {
			activity.finish();
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}

}
