/*
 * Fetches and parses the sport catalogue: sports, leagues, competitions, league groups, resource
 * categories, and alert, sponsorship and fantasy settings, each in its own map. Sections are
 * parsed in dependency order: leagues look up their sport, and competitions, groups and alert
 * settings look up leagues. A server response also drives the migration of legacy prefs and is
 * written to the sport cache; parseJson skips both steps. A negative display order deletes an
 * earlier entry with the same id, so a reused instance merges updates.
 */
package unnamed;

import android.content.Intent;
import android.util.SparseArray;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.AlertSettings;
import com.zalsavan.gtv.data.FantasySettingsCustomizations;
import com.zalsavan.gtv.data.OnlineResourceCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class SportInfoRequest extends ServerTask {
	
	private SparseArray<SportEvent> sportsById = new SparseArray<SportEvent>();
	private Map<String, League> leaguesBySlug = new HashMap<String, League>();
	private Map<Integer, League> leaguesById = new HashMap<Integer, League>();
	private Map<Integer, LeagueListing> leagueGroupsById = new HashMap<Integer,LeagueListing>(); 
	private Map<Integer, OnlineResourceCategory> resourceCategories = new HashMap<Integer, OnlineResourceCategory>();
	private Map<Integer, AlertSettings> alertSettings = new HashMap<Integer, AlertSettings>();
	private Map<Integer,List<StreamLink>> sponsoredLeagues = new HashMap<Integer, List<StreamLink>>();
	private Map<Integer, FantasySettingsCustomizations> fantasySettings = new HashMap<Integer, FantasySettingsCustomizations>();

	public SportInfoRequest(App context) {
		super("sportinfo", context, false);
		// Large devices without touch also request the dashboard object; the object names go as
		// one comma-joined parameter.
		this.appendUrlParam("objects", getApp().isLargeNoTouchDevice2() ? 
                "sport,league,league_group,competition" +
                ",onlineresourcecategory" +
                ",alert_settings" +
                ",sponsored_leagues" +
                ",dashboard" 
                :
                "sport,league,league_group,competition" +
                ",onlineresourcecategory" +
                ",alert_settings" +
                ",sponsored_leagues" 
    			);
		this.appendUrlParam("locale", Locale.getDefault().toString());
	}	


	@Override
	protected int parseResponse(JSONObject response) {
		// Order matters: prefs are migrated only after parsing has filled leaguesBySlug, and the
		// cache is written only when parsing threw nothing. convertSportPrefs logs its own errors,
		// so it cannot block the save.
		try {
			parseSportInfo(response);
			convertSportPrefs();
			getLogger().info("replacing sportinfo with new version");
			saveSportInfo(response.toString());
		} catch (Throwable t) {
			getLogger().log(Level.WARNING, "problem with parsing sportinfo: " + t);
			setStatus(-1);
		}
		return getStatus();
	}
	
	/**
	 * Parses without migrating prefs or writing the cache and reports success as a boolean; after
	 * a failure the maps may already hold part of the data.
	 */
	public boolean parseJson(String json) {
		boolean ok = false;
		try {
			parseSportInfo(new JSONObject(json));
			ok = true;
		} catch(Throwable t) {
			getLogger().info("problem parsing sport info: " + t);
		}
		return ok;
	}
	
	/**
	 * Sections read before a failing one stay applied. The method ends by sending the SportInfo
	 * broadcast.
	 */
	private void parseSportInfo(JSONObject obj) throws Exception {
		JSONArray sports = obj.getJSONArray("sport");
		for (int i = 0; i < sports.length(); i++) {
			JSONObject json = sports.getJSONObject(i);
			String slug = json.getString("slug");
			if (slug == null || slug.length() == 0) {
				getLogger().severe("ignoring sport lacking slug: " + json);
				continue;
			}
			int sportId = json.getInt("id");
			int sortOrder = json.getInt("display_order");
			// A negative display_order deletes any sport stored earlier under this id.
			if (sortOrder < 0) {
				sportsById.remove(sportId);
				
			} else {
				// Without team_entity_type the id 0 is used, so the lookup below asks for the
				// resource team_entity_0.
				int teamEntityId = json.has("team_entity_type") ? json.getInt("team_entity_type") : 0;
				String gamePreposition = "at";
				if (json.has("game_preposition")) {
					gamePreposition = json.getString("game_preposition");
				}
				SportEvent sport = new SportEvent(slug, sportId, json.getString("name"), sortOrder, gamePreposition, teamEntityId);
			
				try {
					// getIdentifier returns 0 when no such string resource exists, which leaves
					// the label unset. Lookup errors are logged, and the sport is still stored.
					int teamResource = getApp().getResources().getIdentifier("team_entity_" + teamEntityId, "string", getApp().getPackageName());
					if (teamResource != 0) {
						sport.setTeamsLabel(getApp().getResources().getString(teamResource));
					}
					
					if (json.has("game_title_type")) { 
						int gameTitleType = json.getInt("game_title_type");
						int categoryResource = getApp().getResources().getIdentifier("game_entity_" + gameTitleType, "string", getApp().getPackageName());
						if (categoryResource != 0) {
							sport.setCategoryName(getApp().getResources().getString(categoryResource));
						}
					}
					
					if (json.has("team_order")) {
						sport.setScore(json.getInt("team_order"));
					}
				} catch(Throwable t) {
					getLogger().log(Level.SEVERE, "problem: ", t);	
				}
				sportsById.put(sport.getId(), sport);
			}
		
		}
		// Handed to the app after all sports are read and before any league is parsed.
		getApp().setTeamCache(sportsById);
		JSONArray leagues = obj.getJSONArray("league");
		for (int i = 0; i < leagues.length(); i++) {
			JSONObject json = leagues.getJSONObject(i);
			int sportId = json.getInt("sport_id");
			int leagueId = json.getInt("id");
			String slug = json.getString("slug");
			SportEvent sport = sportsById.get(sportId);
			// A league whose sport is unknown, or was deleted above, removes any earlier entry
			// under its id from leaguesById.
			if (sport == null) {
				getLogger().warning("cannot find sport for id: " + sportId + " for league: " + json);
				leaguesById.remove(leagueId);
				continue;
			}
			// The slug-map key joins sport.getSport() with the league slug, so equal league slugs
			// under different sports do not collide.
			String key = buildLeagueKey(sport.getSport(), slug);
			League league = new League(json, key, sport);
			if (league.getDisplayOrder() < 0) {
				leaguesById.remove(league.getId()); 
				leaguesBySlug.remove(key);
			} else {
				leaguesBySlug.put(key, league);
				leaguesById.put(league.getId(), league);
			}
		}
		
		// Dates have day precision. An end_date parses to the start of that day and is moved to
		// 23:00, so the last day counts as part of the competition.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
		// Indexes the seasons already attached to leagues, so a competition sent again replaces
		// its old slot instead of being added twice.
		Map<Integer, ScheduleSlot> schedule = buildCompetitionMap();
		JSONArray jsonSeasons = obj.getJSONArray("competition");
		for (int i = 0; i < jsonSeasons.length(); i++) {
			// Each competition has its own try, so a bad date or missing field skips only that
			// entry; competitions of unknown leagues are skipped without logging.
			try {
				JSONObject json = jsonSeasons.getJSONObject(i);
				String name = json.getString("name");
				int leagueId = json.getInt("league_id");
				League league = leaguesById.get(leagueId);
				if (league == null) {
					continue;
				}
				int id = json.getInt("id");
				String start = json.getString("start_date");
				DateTime endDate = fmt.parseDateTime(json.getString("end_date")).plusHours(23);
				DateTime startDate = fmt.parseDateTime(start);
				ScheduleSlot s = schedule.get(id);
				ScheduleSlot s1 = new ScheduleSlot(leagueId, startDate, name, id, endDate);
				if (s != null) {
					league.getSeasons().remove(s);
				}			
				league.getSeasons().add(s1);				
				schedule.put(id, s1);
			} catch (Throwable t) {
				getLogger().log(Level.INFO, "Cannot parse competition: " + t);				
			}
		}
		
		
		// A missing league_group section aborts the parse, which parseResponse turns into status
		// -1 and parseJson into false.
		if (!obj.has("league_group")) {
			throw new Exception("league_groups missing");
		}
		
		JSONArray jsonListings = obj.getJSONArray("league_group");
		for (int i = 0; i < jsonListings.length(); i++) {
			JSONObject json = jsonListings.getJSONObject(i);
			JsonModel model = new JsonModel(json);
			String slug = model.getString2("slug");
			if (slug == null || slug.length() == 0) {
				continue;
			}
			int leagueGroupId = model.getInt2("id");
			int sortOrder = model.getInt2("display_order");
			// As with sports, a negative order deletes the stored group, and a group whose league
			// is missing is removed as well.
			if (sortOrder < 0) {
				leagueGroupsById.remove(leagueGroupId);
				continue;
			}
			String nickname = model.getString2("name");
			String shortname = model.getString2("short_name");
			String superShortname = model.getString2("super_short_name");
			int leagueId = model.getInt2("league_id");
			boolean needsLocation = model.getBoolean2("rule_global_auto_select");
			League league = leaguesById.get(leagueId);
			if (league == null) {
				getLogger().warning("cannot find league for id: " + leagueId + " for league_group: " + nickname);
				leagueGroupsById.remove(leagueGroupId);
				continue;
			}
			LeagueListing listing = new LeagueListing(league, leagueGroupId, slug, nickname, shortname, superShortname, sortOrder, needsLocation);
			leagueGroupsById.put(listing.getIndex(), listing);
			
		}
		
		// Resource categories are required too, keyed by their own id, with later duplicates
		// replacing earlier ones.
		if (!obj.has("onlineresourcecategory")) {
			throw new Exception("online resource categories missing");
		}

		JSONArray jsonCategories = obj.getJSONArray("onlineresourcecategory");
		for (int i = 0; i < jsonCategories.length(); i++) {
			OnlineResourceCategory cat = new OnlineResourceCategory(jsonCategories.getJSONObject(i));
			resourceCategories.put(cat.getId(), cat);
		}
		
		// Every stored league gets its own settings object built from a fresh copy of the default,
		// re-parsed from text, so one league's overrides never touch the defaults used for the
		// next. An object under the league id as a string, such as "12", then overrides fields.
		if (obj.has("alert_settings")) {
			JSONObject jsonAlertSettings = obj.getJSONObject("alert_settings");
			if (jsonAlertSettings != null) {
				JSONObject defaultAlertSettings = jsonAlertSettings.getJSONObject("default");
				if (defaultAlertSettings != null) {				
					for (Integer leagueId : leaguesById.keySet()) {
						AlertSettings leagueAlertSettings = new AlertSettings(new JSONObject(defaultAlertSettings.toString()));
						String key = leagueId.toString();
						if (jsonAlertSettings.has(key)) {
							JSONObject jsonOverrides = jsonAlertSettings.getJSONObject(key);
							if (jsonOverrides != null) {
								leagueAlertSettings.updateSettings(jsonOverrides);
							}
						}
						alertSettings.put(leagueId, leagueAlertSettings);
					}
				}
			}
		} else if( "2.0/" != "2.3/" ) {
		  // The two literals are distinct objects, so this condition holds and a response without
		  // alert_settings fails the parse.
		  throw new Exception("alert_settings missing");	
		}
		
		// Keys are league ids written as strings. Each key has its own try, so a non-numeric key
		// or a malformed stream entry drops only that league.
		if (obj.has("sponsored_leagues")) {
			JSONObject sponsoredJson = obj.getJSONObject("sponsored_leagues");
			Iterator<String> i = sponsoredJson.keys();
			while (i.hasNext()) {
				try {
					String leagueIdStr = i.next();
					JSONArray jsonAd = sponsoredJson.getJSONArray(leagueIdStr);
					int leagueId = Integer.parseInt(leagueIdStr);			
					List<StreamLink> streams = new ArrayList<StreamLink>();
					for (int j = 0; j < jsonAd.length(); j++) {
						JSONObject jStream = jsonAd.getJSONObject(j);
						StreamLink stream = new StreamLink(jStream);
						streams.add(stream);
					}
					sponsoredLeagues.put(leagueId, streams);
				} catch(Throwable t) {
					getLogger().log(Level.SEVERE, "problem: ", t);
				}
			}
		}
		
		// Unlike alert settings, only leagues named explicitly under alerts get fantasy settings.
		// Each is a fresh copy of default merged with its own object; the default key itself is
		// skipped.
		if (obj.has("fantasy_settings")) {
			JSONObject jsonFantasy = obj.getJSONObject("fantasy_settings");
			if (jsonFantasy.has("alerts")) {
				JSONObject jsonFantasyAlt = jsonFantasy.getJSONObject("alerts");
				JSONObject defaultFantasyAlertSettings = jsonFantasyAlt.getJSONObject("default");
				if (defaultFantasyAlertSettings != null) {	
					Iterator<String> keys = jsonFantasyAlt.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							if ("default".equals(key)) {
								continue;
							}
							int leagueId = Integer.parseInt(key);
							FantasySettingsCustomizations leagueFantasySettings = new FantasySettingsCustomizations(new JSONObject(defaultFantasyAlertSettings.toString()));
							leagueFantasySettings.updateSettings(jsonFantasyAlt.getJSONObject(key));
							fantasySettings.put(leagueId, leagueFantasySettings);
						} catch(Throwable t) {
							getLogger().log(Level.SEVERE, "problem: ", t);
						}
					}
				}
			}
		}
		
		// Tells receivers that hold the named permission that new sport info has loaded; it is
		// sent after both server and parseJson parses.
		Intent intent = new Intent("SportInfo");
		getApp().sendBroadcast(intent, "com.zalsavan.permission.local.broadcast");
	}
	

	
	/**
	 * Joins with an underscore: "soccer" and "cup" give "soccer_cup". convertSportPrefs relies on
	 * this form when it strips "pref_" from legacy keys.
	 */
	public static String buildLeagueKey(String sportname, String leagueSlug) {
		return sportname + "_" + leagueSlug;
	}
	
	private Map<Integer, ScheduleSlot> buildCompetitionMap() {
		Map<Integer, ScheduleSlot> slots = new HashMap<Integer, ScheduleSlot>();
		for (String key : leaguesBySlug.keySet()) {
			League league = leaguesBySlug.get(key);
			for (ScheduleSlot slot : league.getSeasons()) {
				slots.put(slot.getIndex(), slot);
			}
		}
		return slots;
	}
	
	public Map<Integer, LeagueListing> getLeagueGroups() {
		return leagueGroupsById;
	}
	
	public Map<Integer, League> getLeaguesById() {
		return leaguesById;
	}
	
	public Map<String, League> getLeaguesBySlug() {
		return leaguesBySlug;
	}
	
	public Map<Integer, OnlineResourceCategory> getResourceCategories() {
		return resourceCategories;
	}	
	
	public SparseArray<SportEvent> getSports() {
		return sportsById;
	}	
	
	public Map<Integer, AlertSettings> getAlertSettings() {
		return alertSettings;
	}
	
	public void logSeasonLeagues(IService service) {
		for (League league : leaguesById.values()) {
			if (league.isActiveOn(service.getLastRefresh())) {
				getLogger().info(league.getLeagueKey() + " is in season");
			}
		}
	}
	

	/**
	 * Migrates legacy per-league boolean prefs into favourite leagues; a key like pref_soccer_cup
	 * is looked up as soccer_cup. Each legacy key found is removed whether it was false, matched a
	 * league or not, so the migration runs once per key.
	 */
	private void convertSportPrefs() {
		try {
			int migrated = 0;
			for (String pref : App.leaguePrefKeys) {
				if( getApp().getDefaultPrefs().contains(pref)) {
					if( getApp().getDefaultPrefs().getBoolean(pref, false) ) {
						String leagueSlug = pref.substring("pref_".length());
						League league = leaguesBySlug.get(leagueSlug);
						if (league != null) {
							AlertPreference pref1 = AlertPreference.fromSettings(league.getId(), null);
							getApp().saveFavLeague(pref1);
							migrated++;
						} else {
							getLogger().warning("cannot find league for pref: " + pref);
						}
					}
					getApp().removePref(pref);
				}
			}
			if( migrated > 0 ) {
				getLogger().warning("converted " + migrated + " sport prefs");
			}
			
			// A legacy provider id is converted only if no existing location already uses it.
			// Otherwise a background lookup with the stored zip code creates the location and
			// later clears the pref.
			String providerId = getApp().getInvisPrefs().getString("pref_tv_provider_id", null);
			if( providerId != null ) {
				boolean found = false;
				for (TvSubscription location : getApp().getLocations().values()) {
					String providerId2 = location.getProviderId();
					if (providerId.equals(providerId2)) {
						getLogger().warning("not converting tv_provider because found (already) defined location");
						found = true;
						break;
					}
				}
				if (!found) {
					
					new ProviderLookupTask(this, providerId).execute(getApp()
							.getInvisPrefs().getString("pref_zipcode", ""));
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
	
	private void saveSportInfo(String json) {
		TeamListHelper.writeCache(getApp().getSportCacheDir(), json);
	}
	
	public Map<Integer, List<StreamLink>> getSponsoredLeagues() {
		return sponsoredLeagues;
	}
	
	public Map<Integer, FantasySettingsCustomizations> getFantasySettings() {
		return fantasySettings;
	}
	
}
