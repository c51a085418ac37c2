/*
 * Listens for a fantasy sync broadcast and, when one arrives, refreshes the fantasy team activity
 * by handing a runnable that holds this receiver to runOnUiThread.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.activity.fantasy.FantasyTeamActivity;

public class FantasyTeamSyncReceiver extends BroadcastReceiver {

    final FantasyTeamActivity activity;

    private FantasyTeamSyncReceiver(FantasyTeamActivity activity) {
        this.activity = activity;
    }

    public FantasyTeamSyncReceiver(FantasyTeamActivity activity, FantasyTeamPageChangeListener listener) {
        this(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.getLogger().info("received fantasy sync broadcast");
        // runOnUiThread makes doRefresh run on the activity's UI thread, whatever thread delivers
        // the broadcast.
        activity.runOnUiThread(new FantasyTeamSyncRunnable(this));
    }


}
