/*
 * Shows the service's current message in the activity on the UI thread, and does nothing if the
 * activity was collected before this runs.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

class ApplyPayloadRunnable implements Runnable {
	final ActivityServiceConnection owner;
	final RankedItem payload;

	ApplyPayloadRunnable(ActivityServiceConnection owner, RankedItem payload) {
		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public void run() {
		AbstractActivity activity = (AbstractActivity) this.owner.activityRef.get();
		if(activity != null) {
			activity.launchMessage(this.payload);
		}
	}
}
