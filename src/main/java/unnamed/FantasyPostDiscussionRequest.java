/*
 * Posts a message for one team to the "fantasy_post_discussion" endpoint, with the team id and
 * type "invite" as URL parameters.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;

public class FantasyPostDiscussionRequest extends ServerTask {
	
	private String message2;
	private int teamId;

	public FantasyPostDiscussionRequest(App app, String message, int teamId) {
		super("fantasy_post_discussion", app, true);
		this.teamId = teamId;
		this.message2 = message;
		try {
			addBaseParams();
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}
	}
	
	protected void addBaseParams() {
		// For a teamId of 0 or below nothing is added. A null or empty message adds the URL
		// parameters but no "message" post field.
		if (teamId > 0) {
			appendUrlParam("team_id", String.valueOf(teamId));
			appendUrlParam("type", "invite");
			if (message2 != null && message2.length() > 0) {
				addPostPair(new BasicNameValuePair("message", message2));
			}
		}
	}

}
