package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.settings.SettingsActivity;

import java.util.logging.Level;

/**
 * Refreshes service data and then the settings summaries. doSync queries the service in the
 * background and asks it to refresh everything only when alerts are on. onSyncFinished recomputes
 * the sports and location summaries on the main thread and redraws the settings. Progress is on
 * from onPreExecute until the end of onSyncFinished.
 */
public class SettingsRefreshTask extends AsyncTask<Void, Void, Void> {

	final SettingsActivity activity;

	public SettingsRefreshTask(final SettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... args) {
		return doSync(args);
	}

	@Override
	protected void onPostExecute(Void result) {
		onSyncFinished(result);
	}

	@Override
	protected void onPreExecute() {
		activity.updateProgress(true);
	}

	protected Void doSync(final Void... args) {
		try {
			final IService svc = activity.getService();
			// Without a bound service, nothing is fetched, but the summaries are still rebuilt
			// afterwards.
			if (svc != null) {
				svc.isFantasyEnabled();
				// A full refresh happens only with alerts on.
				if (activity.getApp().isAlertsOn()) {
					svc.refreshAll();
				}
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return null;		
	}

	protected void onSyncFinished(final Void result) {
		try {
			// The sports summary is built with false and the location summary with true, the same
			// sports call ServerUpdateTask makes.
			SettingsActivity.setSportsSummary(activity, SettingsActivity.getSportsSummary(activity, false));
			SettingsActivity.setLocationSummary(activity, SettingsActivity.getLocationSummary(activity, true));
			SettingsActivity.refreshSettings(activity);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		// Outside the try, so progress is cleared even when rebuilding the summaries throws.
		activity.updateProgress(false);
	}
}
