package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.friends.ExpertsActivity;

import java.util.List;
import java.util.logging.Level;

public class ExpertsLoadTask extends AsyncTask<Void,Void,Integer> {
	final ExpertsActivity activity;
	private List<Competition> loaded;

	@Override
	protected Integer doInBackground(Void... params) {
		return loadExperts(params);
	}

	@Override
	protected void onPostExecute(Integer status) {
		handleLoadResult(status);
	}

	public ExpertsLoadTask(ExpertsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.updateProgress(true);
	}

	/**
	 * Returns -1 when the request throws before a status is set. The list is replaced only on an
	 * ok response, so a failed load keeps the old entries; it is the adapter's list, so the
	 * replacing happens on the UI thread, in handleLoadResult.
	 */
	protected Integer loadExperts(Void... params) {
		int status = -1;
		try {
			ExpertsRequest request = new ExpertsRequest(activity.getApp());
			status = request.execute2();
			if (request.isOk()) {
				loaded = request.addBaseParams();
			}		
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem: ", e);
		}
		return status;
	}

	protected void handleLoadResult(Integer status)  {
		try {
			if (loaded != null) {
				ExpertsActivity.getExperts(activity).clear();
				ExpertsActivity.getExperts(activity).addAll(loaded);
			}
			// An early return still runs the finally block, so the load task is cleared and
			// progress hidden.
			if (!activity.isVisibleOnScreen()) {
				return;
			}
						
			// Status 0 is success, and any other value shows the retry message.
			boolean ok = status == 0;
			if (ok) {
				ExpertsActivity.refreshList(activity);
			} else if (activity.isVisibleOnScreen()) {
				activity.showStatusRes("Cannot Contact Server", StringResources.pls_try_again_later);
			}
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem: ", e);
		} finally {
			ExpertsActivity.setLoadTask(activity, null);
			activity.updateProgress(false);
		}
	}
	
}
