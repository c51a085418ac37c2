/*
 * Fetches the league roster for one fantasy team and hands it to the service under that team id. A
 * team id of 0 or below is rejected in the constructor with status -1.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;

import java.util.logging.Level;

import org.json.JSONObject;

public class FantasyLeagueRequest extends ServerTask {

	private int teamId;
	
	public FantasyLeagueRequest(App app, IService s, int teamId) {
		super("fantasy_league", app, s, true);
		this.teamId = teamId;
		try {
			if (this.teamId <= 0) {
				throw new IllegalArgumentException("bad values");
			}
			addIntParam("team_id", this.teamId);
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}
	}

	@Override
	protected int parseResponse(JSONObject obj) {
		storeTeams(obj);
		return getStatus();
	}
	
	private void storeTeams(JSONObject json) {
		try {
			// Parse errors and a null service both end in the catch below, which sets status -1.
			final UserList roster = new UserList(json, teamId);
			getService().setGameState(teamId, roster);
		} catch (Throwable e) {
			setStatus(-1);
			getLogger().log(Level.SEVERE, "Problem syncing fantasy teams from server: ", e);
		}
	}

}
