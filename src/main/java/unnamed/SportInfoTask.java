/*
 * Background check started on connect when push is off. On completion it refreshes every drawer
 * group only for status 0, and it hides the progress spinner in every case.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

class SportInfoTask extends ServiceCheckTask {
	final ActivityServiceConnection owner;

	SportInfoTask(ActivityServiceConnection owner, AbstractActivity activity) {
		super(activity);
		this.owner = owner;
	}

	@Override
	protected void onPostExecute(Integer o) {
		this.handleResult((Integer) o);
	}

	@Override
	protected void handleResult(Integer status) {
		try {
			// A null status throws here and is logged; the finally block still hides the spinner.
			if(status.intValue() != 0) return;

			AbstractActivity activity = this.getActivity();
			if(activity != null) {
				SlidingMenuAdapter smAdapter = activity.getDrawerAdapter();
				if(smAdapter != null) {
					smAdapter.refreshAll();
				}
			}
		}
		catch(Throwable t) {
			this.owner.getLogger().log(Level.SEVERE, "sportinfo async post problem", t);
		}
		finally {
			AbstractActivity activity = this.getActivity();
			if(activity != null) {
				activity.getLogger().info("hiding spin in sportinfo");
				activity.updateProgress(false);
			}
		}
	}
}
