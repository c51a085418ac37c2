/*
 * Declares what activities and background tasks use to read and change the state held by the bound
 * service: cached games, leagues, favorites, alerts, fantasy sites and tournaments, preferences
 * and sync status. The nested enum turns a game status filter into the integer sent with a games
 * request. It can also derive that filter from a guide column code. The rest of the interface is
 * plain signatures: getters and is-checks that read state, and store, refresh, reset and fetch
 * calls that change it.
 */
package com.zalsavan.gtv;

import android.app.Activity;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.AlertSettings;
import com.zalsavan.gtv.data.FantasySettingsCustomizations;
import com.zalsavan.gtv.data.FantasySite;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.data.OnlineResourceCategory;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

import twitter4j.auth.RequestToken;

import unnamed.ChannelList;
import unnamed.DateSelection;
import unnamed.FantasyTeam;
import unnamed.FantasyTeamRef;
import unnamed.Franchise;
import unnamed.GameRequest;
import unnamed.GamesRequest;
import unnamed.League;
import unnamed.LeagueListing;
import unnamed.ScheduleSlot;
import unnamed.SportEvent;
import unnamed.StreamLink;
import unnamed.UserList;

/**
 * What activities and tasks reach through the bound service; ZalsavanService implements it.
 */
public interface IService {

	/**
	 * Game status filter of a games request. The int is the "status" param of the games endpoint
	 * and matches GameData.GAME_STATUS (0 upcoming, 1 in progress, 2 completed); ALL sends -1.
	 */
	public enum API_REQUEST_GAME_STATUS {
		/**
		 * Declaration order differs from the wire values, so ordinal() gives 0 for ALL and 3 for
		 * UPCOMING, while getStatusInt gives -1 and 0. Code that builds a request or compares with
		 * GameData status must use getStatusInt. Reordering these constants changes their ordinals
		 * but not the values sent.
		 */
		ALL(-1),
		LIVE(1),
		COMPLETED(2),
		UPCOMING(0);

		/**
		 * Set only by the constructor and never reassigned, so each constant keeps one fixed
		 * value.
		 */
		private int statusInt;

		API_REQUEST_GAME_STATUS(int statusInt) {
			this.statusInt = statusInt;
		}

		/**
		 * Returns the value for the request's status parameter; for example, COMPLETED gives 2 and
		 * ALL gives -1.
		 */
		public int getStatusInt() {
			return statusInt;
		}

		/**
		 * Guide column code: 0 is live, negative codes are completed days, positive codes upcoming.
		 */
		public static API_REQUEST_GAME_STATUS fromCode(int code) {
			// Zero is checked first, then the sign: fromCode(0) is LIVE, fromCode(-3) is COMPLETED
			// and fromCode(2) is UPCOMING. ALL is never returned, so a caller that wants no filter
			// must choose ALL itself.
			return (code == 0) ? LIVE : (code < 0 ? COMPLETED : UPCOMING);
		}
	}

	void addFavorite(Franchise team);

	/**
	 * Removes the activity's binding (called on unbind).
	 */
	void attachActivity(Activity act);

	void clearAll();

	void clearTeam(int teamIndex);

	int countGames(String[] fields);

	GameRequest createFetchTask(FetchRequest fetchRequest);

	void fetchForIds(Set<Integer> gameIds, FetchRequest fetchRequest);

	Activity findActivity(Class type, int gameId);

	AbstractActivity findActivityByClass(Class type);

	League findTeamByName(String category, String splgTitle);

	LeagueListing getAlertById(int alertIndex);

	List<LeagueListing> getAlerts();

	AlertSettings getAlertSettings(int alertIndex);

	List<LeagueListing> getAlertsFor(int leagueId);

	List<SportEvent> getAllGames();

	List<League> getAllTeams();

	App getAppInstance();

	List<OnlineResourceCategory> getCategories();

	FantasySettingsCustomizations getCustomizations(int teamId);

	FantasySite getFantasySite(int siteId, int tourId);

	int getFavoriteCount();

	Map<Integer, Franchise> getFavoriteEntries();

	Franchise getFavoriteEntry(Integer index);

	UserList getFavoriteEvent(int index);

	List<League> getFavoriteTeams();

	List<League> getFavoriteTeamsList();

	SportEvent getGame(int index);

	Map<Integer, Integer> getGameCounts();

	GameData getGameData(Integer gameId);

	FantasyTeamRef getGameEntry(int gameId);

	TreeSet<FantasyTeamRef> getGamesForRange(int siteId, int tourId);

	Map<Integer, FantasyTeamRef> getGamesMap(int tourId);

	String getKeyValue(String key);

	Date getLastRefresh();

	League getLeague(int leagueId);

	LeagueListing getLeagueGroup(int groupId);

	List<League> getLeagues(String filter);

	List<League> getLeaguesForSport(int sportId);

	Map<Integer, Integer> getLiveCounts();

	Map<String, String> getPreferenceMap();

	RequestToken getRequestToken();

	int getSelectedTab();

	Date getServerTime();

	ChannelList getSessionInfo();

	TreeSet<FantasySite> getSitesSorted(int tourId);

	Map<Integer, List<StreamLink>> getSponsors();

	List<SportEvent> getSports();

	League getTeamByIndex(int index);

	Map<Integer, List<League>> getTeamsByCategory();

	List<League> getTeamsByLeague(int index, boolean fromUpcomingOnly);

	List<League> getTeamsForLeague(int index);

	Map<Integer, ScheduleSlot> getTeamsMap();

	TreeSet<FantasyTeam> getTeamsSorted();

	FantasyTeam getTeamStats(int teamId);

	boolean isActivityActive(Class type);

	boolean isAlertsOn();

	boolean isConnected();

	boolean isFantasyEnabled();

	boolean isInitialized();

	boolean isPushEnabled();

	boolean isReady();

	boolean isRunning(Class type);

	boolean isSyncing();

	DateSelection loadGameList(Date from, Date to, String queryKey, boolean isBrowse);

	void logEvent(int id, int category, String message);

	League lookupSportText(String sport, String league);

	String lookupValue(String splg);

	void mergeIds(Set<Integer> source, Set<Integer> result);

	Date parseDate(JSONObject json);

	void refresh();

	void refreshAll();

	void removeAlert(int messageId);

	void removeKey(String messageText);

	void resetAll();

	void resumeSync();

	void saveRequestToken(RequestToken token);

	void setGameState(int gameId, UserList bp);

	void setSelectedTab(int gameId);

	void storeCounts(Map<Integer, Integer> stats);

	void storeFantasySites(Integer tournament, Map<Integer, FantasySite> siteArray);

	void storeGameData(Integer gameId, GameData parseGame);

	void storeGames(Integer tournament, Map<Integer, FantasyTeamRef> pg);

	void storeTeams(Map<Integer, FantasyTeam> tourneys);

	GamesRequest submitFetch(FetchRequest fetchRequest);

	void updateSortOrder(int siteId, int tournamentId);

	boolean wasRefreshSuccessful();
}
