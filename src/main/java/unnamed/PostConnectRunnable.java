/*
 * Second half of a service connection, run on the UI thread. If the activity was destroyed in the
 * meantime it unbinds the service; otherwise it marks content ready, refreshes the live counts and
 * the drawer, and calls finishConnect.
 */
package unnamed;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

class PostConnectRunnable implements Runnable {
	final ActivityServiceConnection owner;

	PostConnectRunnable(ActivityServiceConnection owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			AbstractActivity activity = this.owner.activityRef.get();
			if (activity != null) {
				if(activity.isDestroyed()) {
					activity.unbindZalsavanService();
				}
				else {
					activity.onContentReady();
					SlidingMenuAdapter smAdapter = activity.getDrawerAdapter();
					if(smAdapter != null) {
						IService service = activity.getService();
						// The counts are skipped when a disconnect has already cleared the
						// service.
						if(service != null) {
							activity.setLiveCounts(service.getGameCounts());
						}
						smAdapter.notifyDataChanged();
					}
					this.owner.finishConnect(activity);
				}
			}
		}
		catch(Throwable t) {
			this.owner.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
}
