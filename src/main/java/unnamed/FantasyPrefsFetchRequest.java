/*
 * Fetches fantasy team preferences and passes the "team_prefs" object to the app.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.json.JSONObject;

public class FantasyPrefsFetchRequest extends ServerTask {

	public FantasyPrefsFetchRequest(App app) {
		super("fantasy_team_prefs", app, true);
	}

	public FantasyPrefsFetchRequest(App app, boolean autoRetry) {
		this(app);
		// autoRetry sets whether a login retry is allowed for this fetch.
		setLoginRetryAllowed(autoRetry);
	}
	
	@Override
	protected int parseResponse(JSONObject obj) {
		storePrefs(obj);
		return getStatus();
	}

	private void storePrefs(JSONObject json) {
		try {
			// A response without "team_prefs" leaves both the app's prefs and the status
			// untouched.
			if (json.has("team_prefs")) {
				final JSONObject jo = json.getJSONObject("team_prefs");
				getApp().setFantasyPrefs(jo);
			}
		} catch (Throwable e) {
			setStatus(-1);
			getLogger().log(Level.SEVERE, "Problem getting fantasy prefs from server: ", e);
		}
	}
}
