/*
 * Forwards the sync broadcast's "result" extra to FriendsActivity.onFantasySync, using -1 when the
 * extra is absent. A failure in the handler is logged rather than thrown out of onReceive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.activity.friends.FriendsActivity;

import java.util.logging.Level;

public class FantasySyncReceiver extends BroadcastReceiver {
	final FriendsActivity activity;

	public FantasySyncReceiver(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.getLogger().info("received fantasy sync broadcast");
		try {	
			int statusCode = intent.getIntExtra("result", -1);
			activity.onFantasySync(statusCode);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem in onReceive for fantasy sync: ", e);
		}
	}
	
}
