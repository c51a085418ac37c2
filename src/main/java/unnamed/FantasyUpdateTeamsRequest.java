/*
 * Asks the server whether one site's fantasy teams for a competition changed. If they did, or
 * local data is incomplete, prefs and teams are fetched again. When teams are unchanged, a full
 * fetch still runs if the service has no teams for the site and competition or any team lacks a
 * stored pref. The fetch runs a FantasyPrefsFetchRequest and a FantasyTeamsRequest on a new
 * TaskExecutor and waits up to 60 seconds.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;

import java.util.TreeSet;
import java.util.logging.Level;

import org.json.JSONObject;

public class FantasyUpdateTeamsRequest extends ServerTask {
	
	private final int siteId, competitionId;
	private boolean teamsChanged;

	public FantasyUpdateTeamsRequest(App app, int siteId, IService service, int competitionId) {
		super("fantasy_update_teams", app, service, true);
		this.siteId = siteId;
		this.competitionId = competitionId;
		try {
			if (this.competitionId <= 0) {
				throw new IllegalArgumentException("bad values");
			}
			if (getService() == null) {
				throw new Exception("null service");
			}
			addIntParam("competition_id", this.competitionId);
			addIntParam("site_id", siteId);
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}
	}

	@Override
	protected int parseResponse(JSONObject obj) {
		return checkTeamsChanged(obj);
	}
	
	private int checkTeamsChanged(JSONObject json) {
		try {
			teamsChanged = json.getBoolean("teams_changed");
			// Example: with teams_changed false and two local teams, the second without a pref,
			// prefAll turns false, allTeams becomes true and the fetch runs.
			boolean allTeams = teamsChanged;
			if (!teamsChanged) {
				final IService service = getService();
				if (service != null) {
					final TreeSet<FantasyTeamRef> teamList = service.getGamesForRange(siteId, competitionId);
					allTeams = teamList.size() == 0;
					if (!allTeams) {
						boolean prefAll = true;
						for (FantasyTeamRef team : teamList) {
							prefAll = getApp().getFantasyTeamPref(team.getId()) != null;
							if (!prefAll) {
								break;
							}
						}
						allTeams = !prefAll;
					}
				}
			}
			if (allTeams) {
				final TaskExecutor executor = new TaskExecutor();
				executor.submitTask(new FantasyPrefsFetchRequest(getApp())); 
				executor.submitTask(new FantasyTeamsRequest(getApp(), getService(), competitionId)); 
				try {
					// cancelAll in the finally block is called after the wait in every case:
					// finished, timed out or interrupted.
					executor.shutdownAndAwait(60000L);
				} catch (InterruptedException e) {
					getLogger().log(Level.SEVERE, "Cannot handle: ", e);
					setStatus(-1);
					return -1;
				} finally {
					executor.cancelAll();
				}
			}
		} catch (Throwable e) {
			setStatus(-1);
			getLogger().log(Level.SEVERE, "Problem syncing fantasy teams from server: ", e);
			return -1;
		}
		// Returns 0 when no fetch was needed or the wait ended without interruption; the
		// sub-requests' statuses are not checked here.
		return 0;
	}
	
	public boolean addBaseParams() {
		return teamsChanged;
	}

}
