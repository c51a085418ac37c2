/*
 * Tracks the ids of pending service work tied to a timer. Cancelling the timer also makes the
 * service clear its work. The service is held weakly, and every method is synchronized on this
 * tracker.
 */
package unnamed;

import com.zalsavan.gtv.IService;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Level;

public class ServiceTimerTracker extends LoggingBase {
	Timer timer;
	private WeakReference<IService> serviceRef;
	private Set<Integer> pendingIds = new HashSet<Integer>();

	/**
	 * Calls clearAll once per pending id and removes each id. When the service has been collected,
	 * the ids are kept.
	 */
	private synchronized void releaseServices() {
		if (pendingIds.size() != 0) {
			IService s = serviceRef.get();
			if (s != null) {
				Set<Integer> clearIds = new HashSet<Integer>( pendingIds );
				for (Integer tid : clearIds) {
					s.clearAll();
					pendingIds.remove(tid);
				}
			}
		}
	}

	public synchronized void cancelTimer() {
		try {
			timer.cancel();
			if (pendingIds.size() > 0) {
				releaseServices();
				// Cleared here even if the service was gone, so hasPending is false afterwards.
				pendingIds.clear();
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);;
		}
	}

	public synchronized boolean hasPending() {
		return pendingIds.size()>0;
	}
}
