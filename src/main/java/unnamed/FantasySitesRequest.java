/*
 * Fetches the fantasy sites available for one competition. It builds a FantasySite for each key of
 * the "sites" object, tags each one with that competition and hands the map to the service.
 * addBaseParams returns a new list of the parsed sites in HashMap order.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FantasySite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class FantasySitesRequest extends ServerTask {
	
	/**
	 * Keyed by the site id parsed from the JSON key; parseSites fills it and addBaseParams reads
	 * it.
	 */
	private HashMap<Integer, FantasySite> sites = new HashMap<Integer, FantasySite>();
	private int competitionId;

	public FantasySitesRequest(App app, int competitionId, IService service) {
		super("fantasy_sites", app, service, true);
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
	
	private void parseSites(JSONObject json) {
		try {
			final JSONObject sitesJSON = json.getJSONObject("sites");
			// getJSONObject throws on a missing key rather than returning null, so that case lands
			// in the catch with status -1.
			if (sitesJSON != null) {
				Iterator<String> keys = sitesJSON.keys();
				while (keys.hasNext()) {
					final String k = keys.next();
					final FantasySite site = new FantasySite(sitesJSON.getJSONObject(k));
					// A non-numeric key throws NumberFormatException, which is also caught below
					// with status -1. Sites added before it stay in the map but are not stored in
					// the service.
					site.setId(Integer.parseInt(k));
					site.setCompetitionId(competitionId);
					sites.put(site.getId(), site);
				}
				final IService service = getService();
				// Without a service the sites are kept only in this request, and success is still
				// logged.
				if (service != null) {
					service.storeFantasySites(competitionId, sites);
				}
				getLogger().info("fantasy sites succeeded with sites: "+sites.size());
			}
		} catch (Throwable e) {
			setStatus(-1);
			getLogger().log(Level.SEVERE, "Problem syncing fantasy teams from server: ", e);
		}
	}

	public List<FantasySite> addBaseParams() {
		return new ArrayList<FantasySite>(sites.values());
	}

}
