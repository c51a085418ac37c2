/*
 * Logs the user in to a fantasy site for one competition. It posts optional login parameters and
 * sends the competition id, site id and device country. On a parsed response, the matching
 * FantasySite in the service is marked CONNECTED. onResult keeps any "message_html" from the
 * reply, and addBaseParams returns it.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FantasySite;

import java.util.Locale;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FantasyLoginRequest extends ServerTask {
	
	private String errorHtml;
	private int competitionId, siteId;

	public FantasyLoginRequest(App app, IService service, int competitionId, int siteId, String loginParamsStr) {
		super("fantasy_login", app, service, true);
		// Login parameters are posted even when the competition id is rejected afterwards.
		if (loginParamsStr != null) {
			addPostPair(new BasicNameValuePair("login_params", loginParamsStr));
		}
		this.competitionId = competitionId;
		this.siteId = siteId;
		try {
			// Only competitionId is checked; siteId is sent whatever its value.
			if (this.competitionId <= 0) {
				throw new IllegalArgumentException("bad values");
			}
			addIntParam("competition_id", this.competitionId);
			addIntParam("site_id", this.siteId);
			// getCountry gives the default locale's country code, which can be an empty string.
			appendUrlParam("country", Locale.getDefault().getCountry());
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}
	}

	@Override
	protected int parseResponse(JSONObject obj) {
		try {
			FantasySite site = getService().getFantasySite(siteId, competitionId); 
			// A site the service does not know is skipped without a log entry.
			if (site != null) {
				site.setStatus(FantasySite.FantasySiteStatus.CONNECTED);
				site.setStatusMessage("Connected");
			}
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
		}
		return getStatus();
	}
	
	@Override
	protected void onResult(int status, JSONObject json) {
		// The HTML is read whatever the status; when the key is absent, errorHtml keeps its
		// earlier value, null at first.
		if (json != null && json.has("message_html")) {
			try {
				errorHtml = json.getString("message_html");
			} catch (JSONException e) {
				getLogger().log(Level.SEVERE, "Cannot unpack html err message from json: ", e);
			}
		}
	}
	
	public String addBaseParams() {
		return errorHtml;
	}

}
