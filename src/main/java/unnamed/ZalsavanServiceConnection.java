/*
 * Completes a service binding for an activity. It updates the activity's binding flags, then
 * either unbinds at once if the activity is already destroyed or hands the service to the activity
 * and registers the activity with it. The superclass gets one activity reference and the callbacks
 * use the other.
 */
package unnamed;

import android.content.ComponentName;
import android.os.IBinder;

import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class ZalsavanServiceConnection extends ActivityServiceConnection {

    final AbstractActivity activity;

    public ZalsavanServiceConnection(AbstractActivity gameActivity, AbstractActivity abstractActivity) {
        super(abstractActivity);
        this.activity = gameActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        try {
            // Both flags are set before the destroyed check, so they change whichever branch
            // follows.
            AbstractActivity.setBindingFor(activity, false);
            AbstractActivity.setBindRequestedFor(activity, true);
            if (activity.isDestroyed()) {
                // Unbinds right away, so a destroyed activity does not keep the service bound.
                activity.unbindService(this);
            } else {
                // The cast needs a ServiceBinder. Any other IBinder throws ClassCastException,
                // which is logged under "bind problem", and no service is set.
                final ZalsavanService service2 = ((ServiceBinder) service).getService();
                activity.setService(service2);
                service2.bindActivity(activity);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "bind problem: ", e);
        }
    }
}
