/*
 * Receives the fantasy sync broadcast, logs its arrival and passes its integer "result" extra to
 * the tab activity's setTab. A Throwable from reading the extra or from setTab is logged instead
 * of rethrown.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.activity.sports.AbstractTabActivity;

import java.util.logging.Level;

public class TabFantasySyncReceiver extends BroadcastReceiver {
    /**
     * Every callback reaches the activity through this field, which is set once at construction.
     */
    final AbstractTabActivity tabActivity;


    /**
     * The handler argument is not kept. Only the activity is stored.
     */
    public TabFantasySyncReceiver(AbstractTabActivity abstractTabActivity, SyncCallbacks handler) {
        this(abstractTabActivity);
    }

    public TabFantasySyncReceiver(AbstractTabActivity tabActivity) {
        this.tabActivity=tabActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tabActivity.getLogger().info("received fantasy sync broadcast");

        try {
            // A missing "result" extra reaches the activity as -1.
            int result = intent.getIntExtra("result", -1);
            tabActivity.setTab(result);
        } catch (Throwable e) {
            tabActivity.getLogger().log(Level.SEVERE, "problem in onReceive for fantasy sync: ", e);
        }
    }
}
