/*
 * Runs after a delay on the activity's handler and closes the drawer panel if the activity is
 * still reachable and its drawer is still open. Any failure is logged through the connection's
 * logger.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

class ActivityRetryRunnable implements Runnable {
	final ActivityServiceConnection owner;
	final WeakReference reference;

	ActivityRetryRunnable(ActivityServiceConnection owner, WeakReference reference) {
		this.owner = owner;
		this.reference = reference;
	}

	@Override
	public void run() {
		try {
			AbstractActivity activity = (AbstractActivity) this.reference.get();

			// close the drawer if it is still open
			if(activity != null && activity.isDrawerOpen()) {
				activity.closeDrawerPanel();
			}
		}
		catch(Throwable t) {
			this.owner.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
}
