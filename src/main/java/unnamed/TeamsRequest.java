/*
 * Server request for teams, selected by a league id sent as a URL parameter, by a team id string
 * sent as a POST field, or both. Parsed Franchise objects collect in one list. The one-argument
 * constructor adds no selector and skips the check, while parseTeams fills the same list from a
 * JSON string.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamsRequest extends ServerTask {
	private List<Franchise> teams = new ArrayList<Franchise>();
	private int leagueId;
	private String teamIds;

	public TeamsRequest(App app) {
		super("teams", app, false);
	}
	
	public TeamsRequest(App app, int leagueId) {	
		super("teams", app, false);
		this.leagueId = leagueId;
		checkResult();		
	}
	
	public TeamsRequest(App app, String teamIds) {	
		super("teams", app, false);
		if (teamIds != null) {
			this.teamIds = teamIds;
		}
		checkResult();
	}
	
	/**
	 * A request with neither selector is logged and marked with status -1 instead of throwing.
	 * leagueId counts only above 0, and it defaults to 0.
	 */
	private void checkResult() {
		try {
			if (leagueId <= 0 && teamIds == null) {
				throw new IllegalArgumentException("bad values");
			}
			
			if (leagueId > 0) {
				appendUrlParam("league_ids", Integer.toString(leagueId));
			}
			
			if (teamIds != null) {
				addPostPair(new BasicNameValuePair("team_ids", teamIds));
			}
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}		
	}

	
	@Override
	protected int parseResponse(JSONObject response) {
		try {
			parseTeamArray(response);
		} catch (Throwable t) {
			getLogger().log(Level.WARNING, "problem with parsing teams: " + t);
			setStatus(-1);
		}		
		return getStatus();
	}
	
	
	public void saveTeamsJson(String json) {
		TeamListHelper.writeCache(getApp().getTeamsCacheDir(), json);
	}
	
	public List<Franchise> parseTeams(String json) throws JSONException {
		parseTeamArray(new JSONObject(json));
		return getTeams();
	}
	
	private void parseTeamArray(JSONObject json) {
		try {
			JSONArray jsonTeams = json.getJSONArray("teams");
			for (int i = 0; i < jsonTeams.length(); i++) {
				// JSON null entries are skipped; in org.json, JSONObject.NULL equals null.
				if (jsonTeams.get(i).equals(null)) {
					continue;
				}
				JSONObject j1 = jsonTeams.getJSONObject(i);
				Franchise f = new Franchise(j1);
				// Teams without a positive league id, a non-empty name or a positive id are logged
				// and left out.
				if (f.getLeagueId() <= 0 || f.getName().length() == 0 || f.getId() <= 0) {
					getLogger().severe("cannot get required team info: " + f.getJson().toString());
					continue;
				}
				// Each parse appends to the list held by this request rather than replacing it.
				teams.add(f);
			}
		
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem parsing teams: ", t);
			setStatus(-1);
		}		
	}

	public List<Franchise> getTeams() {
		return teams;
	}

	
}
