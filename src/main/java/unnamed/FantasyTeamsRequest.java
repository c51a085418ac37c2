/*
 * Syncs one competition's fantasy sites, and each site's teams, from the "fantasy_teams" endpoint
 * into the service. parseSites builds a FantasySite for each key of "sites" and a FantasyTeamRef
 * for each key of that site's "teams" object. Each team is tagged with the competition and site
 * ids, then the teams go to storeGames and the sites to storeFantasySites. onComplete broadcasts a
 * "fantasy_sync" intent that carries the status.
 */
package unnamed;

import android.content.Intent;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FantasySite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class FantasyTeamsRequest extends ServerTask {
	
	/**
	 * One map covers all sites and is keyed by team id, so a team id repeated under two sites
	 * keeps the later entry.
	 */
	private Map<Integer, FantasyTeamRef> teams = new HashMap<Integer, FantasyTeamRef>();
	private int competitionId;

	public FantasyTeamsRequest(App app, IService service, int competitionId) {
		super("fantasy_teams", app, service, true);
		this.competitionId = competitionId;
		try {
			if (this.competitionId <= 0) {
				throw new IllegalArgumentException("bad values");
			}
			addIntParam("competition_id", this.competitionId);
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}
	}

	@Override
	protected int parseResponse(JSONObject obj) {
		parseSites(obj);
		return getStatus();
	}
	
	@Override
	protected void onComplete() {
		// The broadcast is sent with a permission that receivers must hold, and "result" holds the
		// status at completion, for example -1 when the service was missing.
		final Intent intent = new Intent("fantasy_sync");
		intent.putExtra("result", getStatus());
		getApp().sendBroadcast(intent, "com.zalsavan.permission.local.broadcast");
	}
	
	private void parseSites(JSONObject json) {
		try {
			final IService service = getService();
			// Checked first so that nothing is parsed when there is nowhere to store it.
			if (service == null) {
				getLogger().severe("no service");
				setStatus(-1);
				return;
			}
			final JSONObject sitesJSON = json.getJSONObject("sites");
			if (sitesJSON != null) {
				int teamTotal = 0;
				final Map<Integer, FantasySite> sites = new HashMap<Integer, FantasySite>();
				Iterator<String> keys = sitesJSON.keys();
				while (keys.hasNext()) {
					final String k = keys.next();
					final JSONObject siteJSON = sitesJSON.getJSONObject(k);
					final FantasySite site = new FantasySite(siteJSON);
					site.setId(Integer.parseInt(k));
					site.setCompetitionId(competitionId);
					sites.put(site.getId(), site);
					final JSONObject teamsJSON = siteJSON.getJSONObject("teams");
					if (teamsJSON != null) {
						Iterator<String> keys2 = teamsJSON.keys();
			            while (keys2.hasNext()) {
			                String k2 = keys2.next();
			                final FantasyTeamRef t = new FantasyTeamRef(teamsJSON.getJSONObject(k2));
			                t.setId(Integer.parseInt(k2));
			                t.setCompetitionId(competitionId);
			                t.setSiteId(site.getId());
			            	teams.put(t.getId(), t);
			            }
					}
					// teamTotal ends as the size of the shared map, which counts distinct team ids
					// over all sites, not teams per site.
					teamTotal = teams.size();
				}
				// Both stores run only after every site has been parsed, so an exception before
				// this point stores nothing and sets status -1.
				service.storeGames(competitionId, teams);
				service.storeFantasySites(competitionId, sites);
				getLogger().info("fantasy teams succeeded with sites: "+sites.size()+" and teams: "+teamTotal);
			}
		} catch (Throwable e) {
			setStatus(-1);
			getLogger().log(Level.SEVERE, "Problem syncing fantasy teams from server: ", e);
		}
	}

}
