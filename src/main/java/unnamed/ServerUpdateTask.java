/*
 * Turns progress on, builds the sports summary in the background, then shows it or reports a
 * failure on the main thread. The activity is read through a weak reference in every step, and
 * each step stops if it is gone.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.settings.SettingsActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

/**
 * Rebuilds the sports summary in the background; a null result means it was not built.
 */
public class ServerUpdateTask extends AsyncTask<Void, Void, String> {

	final SettingsActivity activity;
	final WeakReference<SettingsActivity> activityRef;

	private ServerUpdateTask(final SettingsActivity activity) {
		super();
		this.activity = activity;
		this.activityRef = new WeakReference(activity);
	}

	/**
	 * The listener argument is not stored. Both public and private construction end in the same
	 * state.
	 */
	public ServerUpdateTask(final SettingsActivity activity, final SettingItemClickListener ignored) {
		this(activity);
	}

	@Override
	protected String doInBackground(Void... args) {
		return fetchData(args);
	}

	@Override
	protected void onPostExecute(String result) {
		applyData(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		final SettingsActivity activity = this.activityRef.get();
		if (activity != null) activity.updateProgress(true);
	}

	protected String fetchData(final Void... args) {
		final SettingsActivity activity = this.activityRef.get();
		String out = null;
		if (activity != null) {
			final IService service = activity.getService();
			if (service != null) {
				try {
					// The summary is built when no sports are selected or when the service is
					// connected. For example, a user with selected sports and a disconnected
					// service gets a null result and the failure message. A null service or an
					// exception also leaves the result null.
					if (activity.getApp().getSelectedSports().isEmpty() || service.isConnected()) {
						final String sportsSummary = SettingsActivity.getSportsSummary(activity, false);
						out = sportsSummary;
					}
				} catch (Throwable t) {
					activity.getLogger().log(Level.SEVERE, "Problem: ", t);
				}
			}
		}
		return out;
	}

	protected void applyData(final String result) {
		final SettingsActivity activity = this.activityRef.get();
		// updateProgress(false) runs for a visible or a hidden activity, so only a gone activity
		// keeps its progress state.
		if (activity != null && activity.isVisibleOnScreen()) {
			try {
				// A null result keeps the old summary and shows the try-later message.
				if (result == null && activity.isVisibleOnScreen()) {
					activity.showMessageRes(StringResources.unable_to_update, StringResources.pls_try_again_later);
				} else {
					SettingsActivity.setSportsSummary(activity, result);
					SettingsActivity.refreshSettings(activity);
				}
			} catch (Throwable t) {
				activity.getLogger().log(Level.SEVERE, "problem: ", t);
			} finally {
				// finally clears progress even when storing or refreshing throws.
				activity.updateProgress(false);
			}
		} else if (activity != null) {
			activity.updateProgress(false);
		}
	}
}
