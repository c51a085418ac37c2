/*
 * Downloads the user's prefs and, unless built with syncPrefs false, writes them into the app:
 * favorite leagues, league groups and teams, a home TV location, and notification flags. With
 * syncPrefs false the response is fetched but nothing is applied. This lets PrefsUploadTask read
 * the server's prefs without overwriting local ones.
 */
package unnamed;

import android.content.Intent;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.data.Locations;

import java.util.Iterator;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Gets and applies prefs from the server.
 */
public class PrefsSyncTask extends ServerTask {
	/**
	 * Defaults to true; only the (boolean, App) constructor can turn applying off.
	 */
	private boolean syncPrefs = true;

	public PrefsSyncTask(App app) {
		super("prefs", app, true);
	}
	
	public PrefsSyncTask(boolean syncPrefs, App app) {
		this(app);
		this.syncPrefs = syncPrefs;
	}
	
	public PrefsSyncTask(App app, boolean loginErrorReplace) {
		this(app);
		setLoginRetryAllowed(loginErrorReplace);
	}
	
	@Override
	protected int parseResponse(JSONObject msg) {
		if (syncPrefs) {
			applyPrefs(msg);
		}
		
		return getStatus();
	}
	
	private void applyPrefs(JSONObject msg) {
		try {
			if (! msg.has("prefs")) {
				// A response without prefs is logged but leaves the status unchanged.
				getLogger().severe("cannot find 'prefs' key in downloaded prefs");
			} else {
				JSONObject prefs = msg.getJSONObject("prefs");
				if (prefs.has("min_gex")) {
					int minGec = prefs.getInt("min_gex");
					getApp().setMinGec(minGec);
				}
				
				if (prefs.has("leagues")) {
					try {
						// Local favorites are cleared before the server's are saved, so the server
						// list replaces the local one rather than merging with it. Each section
						// has its own catch, so a bad entry ends only that section and keeps the
						// entries saved before it.
						getApp().clearFavLeagues();
						
						JSONObject leagues = prefs.getJSONObject("leagues");
						if (leagues != null) {
							for (Iterator<String> iter = leagues.keys(); iter.hasNext(); ) {
								String key = iter.next();
								AlertPreference pref = new AlertPreference(leagues.getJSONObject(key));
								// Each JSON key is the league id; a non-numeric key throws and
								// ends the section.
								pref.setId(Integer.parseInt(key));
								getApp().saveFavLeague(pref);
							}
						}
					} catch (Throwable t) {
						getLogger().severe("cannot parse leagues: " + t);
					}
				}
				
				if (prefs.has("league_groups")) {
					try {
						getApp().clearFavLeagueGroups();
						
						JSONObject leagueGroups = prefs.getJSONObject("league_groups");
						if (leagueGroups != null) {
							for (Iterator<String> iter = leagueGroups.keys(); iter.hasNext(); ) {
								String key = iter.next();
								AlertPreference pref = new AlertPreference(leagueGroups.getJSONObject(key));
								pref.setId(Integer.parseInt(key));
								getApp().saveFavLeagueGroup(pref);
							}
						}
					} catch (Throwable t) {
						getLogger().severe("cannot parse league groups: " + t);
					}
				}
				
				if (prefs.has("teams")) {
					try {
						getApp().clearFavTeams();
						
						JSONObject teams = prefs.getJSONObject("teams");
						if (teams != null) {
							for (Iterator<String> iter = teams.keys(); iter.hasNext(); ) {
								String key = iter.next();
								AlertPreferences pref = new AlertPreferences(teams.getJSONObject(key));
								pref.setId(Integer.parseInt(key));
								getApp().saveFavTeam(pref);
							}
						}
					} catch (Throwable t) {
						getLogger().severe("cannot parse teams: " + t);
					}
				}
				
				if (prefs.has("tv_provider") && prefs.has("zipcode") && prefs.has("tv_provider_name")) {
					Locations locations = getApp().getLocations();
					
					//the server's location is only taken when none is stored yet
					if (locations.size() == 0) {
						String provider = prefs.getString("tv_provider");
						String provName = prefs.getString("tv_provider_name");
						String zipcode = prefs.getString("zipcode");
						// An empty provider, provider name or zip leaves locations untouched.
						if (provider.length() > 0 && provName.length() > 0 && zipcode.length() > 0) {
							getLogger().info("syncing tv_provider: " + provider);
							
							// The location is built as "home" with the server's zip and provider.
							// The app zip is set and the set_zip broadcast sent only when no zip
							// is stored.
							locations.setCurrentLocation(
									locations.createLocation("home", zipcode, provider, provName, ""), false);
							if (getApp().getZipcode() == null) {
								getApp().setZipcode(zipcode);
								
								Intent intent = new Intent("set_zip");
								getApp().sendBroadcast(intent, "com.zalsavan.permission.local.broadcast");
							}
						}
					}
				}
				if (prefs.has("notify_share")) {
					getApp().setNotifyShare(prefs.getBoolean("notify_share"));
				}
				
				if (prefs.has("notify_invite")) {
					getApp().setNotifyInvite(prefs.getBoolean("notify_invite"));
				}
				
				if (prefs.has("push_alerts")) {
					getApp().setGlobalAlerts(prefs.getBoolean("push_alerts"));
				}
			}
		} catch (Throwable t) {
			// A flag or string value of the wrong type lands here, which also skips the prefs
			// after it.
			setStatus(-1);
			getLogger().log(Level.SEVERE, "Problem syncing prefs from server: ", t);
		}
	}
}
