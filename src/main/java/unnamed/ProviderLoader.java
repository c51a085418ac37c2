/*
 * Server request for the TV providers that serve a postal code. The response's providers array
 * becomes Venue objects held by this loader, and getProviderSet wraps them together with the
 * request's success flag.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderLoader extends ServerTask {
	private List<Venue> providers = new ArrayList<Venue>();
	
	
	
	public ProviderLoader(App app, String postalCode) {
		super("tv_providers", app, false);
		appendUrlParam("postal_code", postalCode);		
	}
	
	@Override
	protected int parseResponse(JSONObject json) {
		// A parse error sets the status to -1, so a partial list is never reported as complete.
		parseProviders(json);
		return getStatus();
	}
		
	private void parseProviders(JSONObject json) {
		try {
			// A missing or non-array providers key throws here and marks the request failed;
			// providers added before a bad entry stay in the list.
			JSONArray jsonProviders = json.getJSONArray("providers");
			if( jsonProviders != null ) {
				for (int i = 0; i < jsonProviders.length(); i++) {
					JSONObject json1 = jsonProviders.getJSONObject(i);
					Venue provider = new Venue(json1);
					this.providers.add(provider);
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
			setStatus(-1);
		}		
	}

	public List<Venue> getProviders() {
		return providers;
	}
	
	public ListState getProviderSet() {
		ListState ps = new ListState(getProviders(), isOk());
		return ps;
	}

}
