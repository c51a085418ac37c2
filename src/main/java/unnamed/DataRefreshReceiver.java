/*
 * Turns a broadcast into an immediate data refresh on the activity. Any Throwable is logged and
 * swallowed, so a failure does not escape onReceive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class DataRefreshReceiver extends BroadcastReceiver {

    final AbstractActivity activity;

    public DataRefreshReceiver(AbstractActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            activity.refreshNow();
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
