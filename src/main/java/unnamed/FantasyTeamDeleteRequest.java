/*
 * Deletes one fantasy team by posting its id to the "fantasy_team_delete" endpoint, and logs once
 * the response is parsed.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FantasyTeamDeleteRequest extends ServerTask {
	
	private int teamId;

	public FantasyTeamDeleteRequest(App app, int teamId) {
		super("fantasy_team_delete", app, true);
		this.teamId = teamId;
		try {
			addBaseParams();
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}
	}
	
	protected void addBaseParams() {
		// For a teamId of 0 or below the post has no team_id field, and the status is not set to
		// -1.
		if (teamId > 0) {
			addPostPair(new BasicNameValuePair("team_id", String.valueOf(teamId)));
		}
	}

	@Override
	protected int parseResponse(JSONObject obj) {
		getLogger().info("delete fantasy team SUCCESS");
		return getStatus();
	}

}
