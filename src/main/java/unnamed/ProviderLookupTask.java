/*
 * Fetches the provider list for a postal code on a background thread, then turns a stored provider
 * id into a "home" location on the UI thread. The postal code saved during the background step is
 * read again when the result is applied.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.logging.Level;

class ProviderLookupTask extends AsyncTask<String, Void, ListState> {
	private String providerId;
	private String postalCode = null;
	final SportInfoRequest sportInfo;
	
	public ProviderLookupTask(SportInfoRequest sportInfo, String providerId) {
		this.sportInfo = sportInfo;
		this.providerId = providerId;
	}

	protected ListState doInBackground(String... params) {
		return fetchProviders(params);
	}

	protected ListState fetchProviders(String... params) {
		// Stays null, which tells applyProviders the download failed, when no postal code is
		// given, the loader fails or anything throws.
		ListState ps = null;
		if (params == null || params.length == 0) { 
			return null;		
		}
		postalCode = params[0];
		try {
			ProviderLoader loader = new ProviderLoader(sportInfo.getApp(), postalCode);
			loader.execute2();
			if (loader.isOk()) {
				ps = new ListState();
				ps.setItems(loader.getProviders());
				ps.setComplete(true);
			}
		} catch (Throwable t) {		
			sportInfo.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return ps;
	}

	protected void onPostExecute(ListState result) {
		applyProviders(result);
	}

	protected void applyProviders(ListState providerResult) {
		try {
			if( providerResult != null ) {
				String providerName = null;
				String providerType = null;
				for (Venue provider : providerResult.getItems()) {
					if (providerId.equals(provider.getId())) {
						providerName = provider.getName();
						providerType = provider.getCtvType();
						break;
					}
				}
				
				if( providerName != null ) {
					TvSubscription location = sportInfo.getApp().getLocations().createLocation(
							"home", postalCode, providerId, providerName, providerType);
					sportInfo.getLogger().warning("translating tv provider id into location: " + location);
				}
		
				// The old provider pref is removed once the list has downloaded, even if no
				// provider matched; after a failed download it stays, so a later sport info parse
				// tries again.
				sportInfo.getApp().removeInvisPref("pref_tv_provider_id");
			} else {
				sportInfo.getLogger().warning("cannot translate tv provider--cannot download list");
			}
		} catch (Throwable t) {
			sportInfo.getLogger().log(Level.SEVERE, "Cannot handle: ", t);				
		}
	}
}
