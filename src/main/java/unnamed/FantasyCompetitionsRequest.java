/*
 * Fetches the user's fantasy competitions and stores them in the service as FantasyTeam entries
 * keyed by id. requiresSportInfo returns true, and each entry is matched by id against the
 * service's team map to copy a local id. The request also records whether the user has fantasy
 * accounts, and clears the app's fantasy prefs when no entry is enabled. Any failure sets status
 * -1.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class FantasyCompetitionsRequest extends ServerTask {
	
	/**
	 * Set only when the response has "has_fantasy_account"; addBaseParams returns it.
	 */
	private boolean hasAccount;

	public FantasyCompetitionsRequest(App app, IService service) {
		super("fantasy_competitions", app, service, true);
	}
	
	@Override
	protected int parseResponse(JSONObject obj) {
		parseCompetitions(obj);
		return getStatus();
	}
	
	private void parseCompetitions(JSONObject obj) {
		try {
			final JSONObject json = obj.getJSONObject("competitions");
			final IService service = getService();
			// A missing "competitions" key throws rather than giving null, so that case reaches
			// the catch below.
			if (json != null && service != null) {
				service.isAlertsOn();
				final Map<Integer, FantasyTeam> subs = new HashMap<Integer, FantasyTeam>();
				boolean hasFmAccount = false;
				Map<Integer, ScheduleSlot> games = service.getTeamsMap();
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					final String k = keys.next();
					final FantasyTeam sub = new FantasyTeam(json.getJSONObject(k));
					sub.setId(Integer.parseInt(k));
					if (sub.isEnabled()) {
						hasFmAccount = true;
					}
					// When the id is not in the map, the local id is left unset, and a warning is
					// logged unless the key is "-1".
					final ScheduleSlot g = games.get(sub.getId());
					if (g != null) {
						sub.setLocalId(g.getTotal());
					} else {
						if (!"-1".equals(k)) {
							getLogger().warning("cannot find comp for fantasy even after sportinfo wait, comp id: "+k);
						}
					}
					subs.put(sub.getId(), sub);
				}
				service.storeTeams(subs);
				if (obj.has("has_fantasy_account")) {
					hasAccount = obj.getBoolean("has_fantasy_account");
					getApp().setHasFantasyAccounts(hasAccount);
				}
				// hasFmAccount comes only from enabled entries and does not depend on the server's
				// "has_fantasy_account" flag.
				if (!hasFmAccount) {
					getApp().setFantasyPrefs((JSONObject)null);
				}
				getLogger().info("fantasy competitions: "+subs.size()+"; has account(s): "+hasFmAccount);
			} else {
				setStatus(-1);
				getLogger().log(Level.SEVERE, "competition or service null: "+json+"/"+service);
			}
		} catch (Throwable e) {
			setStatus(-1);
			getLogger().log(Level.SEVERE, "Problem syncing fantasy competitions from server: ", e);
		}
	}
	
	public boolean addBaseParams() {
		return hasAccount;
	}
	
	@Override
	protected boolean requiresSportInfo() {
		return true;
	}

}
