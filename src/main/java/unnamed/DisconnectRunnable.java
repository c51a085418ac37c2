/*
 * Runs on the UI thread after the service disconnects: it requests garbage collection twice, then
 * asks the application to handle low memory if the activity is still reachable, and logs any
 * failure.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

class DisconnectRunnable implements Runnable {
	final ActivityServiceConnection owner;

	DisconnectRunnable(ActivityServiceConnection owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			System.gc();
			System.gc();
			AbstractActivity ma = (AbstractActivity) this.owner.activityRef.get();
			if(ma != null) {
				ma.getApp().handleOutOfMemory();
			}
		}
		catch(Throwable t) {
			this.owner.getLogger().log(Level.SEVERE, "disconnect problem: ", t);
		}
	}
}
