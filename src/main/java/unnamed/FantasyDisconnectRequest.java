/*
 * Asks the "fantasy_disconnect" endpoint to unlink a fantasy site for one competition, passing
 * both ids as URL parameters.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

public class FantasyDisconnectRequest extends ServerTask {
	
	private int siteId, competitionId;

	public FantasyDisconnectRequest(App app, int siteId, int competitionId) {
		super("fantasy_disconnect", app, true);
		this.siteId = siteId;
		this.competitionId = competitionId;
		try {
			addBaseParams();
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}
	}
	
	protected void addBaseParams() {
		// For a siteId of 0 or below no parameter is added, the competition id included.
		if (siteId > 0) {
			appendUrlParam("site_id", String.valueOf(siteId));
			appendUrlParam("competition_id", String.valueOf(competitionId));
		}
	}

}
