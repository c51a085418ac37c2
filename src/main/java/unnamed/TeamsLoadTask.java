/*
 * Loads the fantasy teams off the main thread and then refreshes the teams screen. The activity is
 * held weakly, and each step first checks that it is still present and not destroyed. The
 * background step fetches competitions if the service knows no teams, then queues requests for
 * enabled teams on a TaskExecutor. A result of 0 makes the main-thread step apply the import-first
 * flag before the rows are refreshed.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;

import java.lang.ref.WeakReference;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * displays spinner and fantasy teams
 *
 */

public class TeamsLoadTask extends AsyncTask<Void,Void,Integer>
{
	private final WeakReference<SettingsFantasyTeamsActivity> activityRef;

	public TeamsLoadTask(final SettingsFantasyTeamsActivity activity) {
		this.activityRef = new WeakReference<>(activity);
	}

	@Override
	protected void onPreExecute() {
		final AbstractActivity activity = activityRef.get();
		if (activity == null || activity.isDestroyed()) return;
		activity.updateProgress(true);
	}

	@Override
	protected Integer doInBackground(Void... unused) {
		final SettingsFantasyTeamsActivity activity = activityRef.get();
		if (activity == null || activity.isDestroyed()) return -1;
		final App app = activity.getApp();
		final Logger logger = activity.getLogger();

		IService service = activity.getService();
		// A missing activity or service gives -1, which skips applyImportFirst while rows are
		// still refreshed.
		if (service == null) return -1;

		int result = 0;

		try {
			// load the teams first if none are known yet
			if (service.getTeamsSorted().size() == 0) {
				FantasyCompetitionsRequest slTask = new FantasyCompetitionsRequest(app, service);
				slTask.execute2();
				if (!slTask.isOk()) {
					return -1;
				}
			}

			// load stats and standings for every enabled team
			TaskExecutor tg = new TaskExecutor();

			final TreeSet<FantasyTeam> teams = service.getTeamsSorted();

			for (final FantasyTeam team : teams) {

				// only load enabled teams
				if (team.isEnabled()) {
					tg.submitTask(new FantasyTeamsRequest(app, service, team.getId()));
					// A prefs fetch is queued for each enabled team, next to that team's own
					// request.
					tg.submitTask(new FantasyPrefsFetchRequest(app));
				}
			}

			try {
				// The result is whatever shutdownAndAwait returns for the given wait limit, and an
				// interrupt turns it into -1; cancelAll runs in either case.
				result = tg.shutdownAndAwait(60000L);
			} catch (InterruptedException ie) {
                logger.log(Level.SEVERE, "Cannot handle: ", ie);
                result = -1;
			} finally {
				tg.cancelAll();
			}
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "problem: ", t);
			return -1;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		onTeamsLoaded(result);
	}

	// stuff requiring activity
	protected void onTeamsLoaded(final Integer result) {
		SettingsFantasyTeamsActivity activity = activityRef.get();
		if (activity == null || activity.isDestroyed()) return;

		try {
			if (result == 0) {
				SettingsFantasyTeamsActivity.applyImportFirst(activity, true);
			}

			SettingsFantasyTeamsActivity.refreshRows(activity);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		} finally {
			// Runs whatever happened above, so the spinner stops and the activity's refresh task
			// is cleared.
			activity.updateProgress(false);
			SettingsFantasyTeamsActivity.setRefreshTask(activity, null);
		}
	}
}
