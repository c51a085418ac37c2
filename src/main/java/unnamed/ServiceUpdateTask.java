/*
 * Refreshes the activity's service off the UI thread, then either reloads the activity's data or
 * shows an update-failed message back on the UI thread. The activity is held through a
 * WeakReference, so every step first checks that it still exists and skips its work if it does
 * not. The progress indicator is switched on in onPreExecute and off in onRefreshed's finally
 * block, so the two stay paired whenever the activity survives both calls.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class ServiceUpdateTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * get() returns null once the activity has been garbage-collected, which is why each step
	 * tests it before use.
	 */
	WeakReference<AbstractActivity> activityRef;
	
	public ServiceUpdateTask(AbstractActivity activity) {
		activityRef = new WeakReference<AbstractActivity>(activity);
	}
	
	@Override
	protected void onPreExecute() {
		final AbstractActivity activity = activityRef.get();
		if (activity != null) {
			try {
				activity.updateProgress(true);
			}
			catch (Throwable t) {
				activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
			}
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return refreshService(params);
	}
	
	/**
	 * Returns false if the activity is gone or anything throws. If the service is null, the result
	 * stays true and refreshData still runs.
	 */
	protected Boolean refreshService(Void... params) {
		boolean result = true;
		try {
			final AbstractActivity activity = activityRef.get();
			if (activity == null) {
				result = false;
			}
			else {
				final IService service = activity.getService();
				if (service != null) {
					service.refresh();
					boolean serviceResult = service.wasRefreshSuccessful();
					result = serviceResult;
				}
			}
		}
		catch (Throwable t) {
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onRefreshed(result);
	}
	
	protected void onRefreshed(Boolean result) {
		final AbstractActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		
		try {
			if (result.booleanValue()) {
				activity.refreshData();
			}
			else {
				// A failed refresh shows its message only when the activity reports itself
				// visible. Otherwise the failure passes silently, and the progress indicator is
				// still cleared.
				if (activity.isVisibleOnScreen()) {
					activity.showMessageRes(StringResources.unable_to_update, StringResources.pls_try_again_later);
				}
			}
		}
		catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		finally {
			activity.updateProgress(false);
		}		
	}
}
