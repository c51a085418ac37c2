/*
 * Reacts to any broadcast it receives by logging the reply and starting a new AccountSyncTask for
 * the local teams activity to refresh. Failures while starting the task are logged instead of
 * being thrown out of onReceive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.settings.SettingsLocalTeamsActivity;

import java.util.logging.Level;

public class LocationReceiver extends BroadcastReceiver {
    final SettingsLocalTeamsActivity activity;

    public LocationReceiver(SettingsLocalTeamsActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        try {
            activity.getLogger().info("Got gps request reply, refreshing");
            new AccountSyncTask(null, activity).execute();
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
