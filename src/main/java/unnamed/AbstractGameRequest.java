/*
 * Base for server requests that fetch game listings. The constructor runs the subclass's
 * addBaseParams right after the base task has built its URL, and a failure there leaves status at
 * -1, so the later prefetch gives up without sending. When a response is parsed, parseGameIds
 * turns each entry of its "ratings" array into a GameData, forwards it to the service and records
 * its id. checkResult then packs those ids, the status and the first game into a GameRequest. The
 * helper methods add league filters and date and offset parameters, and requiresSportInfo makes
 * prefetch confirm sport info first.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.GameData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGameRequest extends ServerTask {
  /**
   * Ids of every game parsed by parseGameIds, in arrival order with duplicates kept; checkResult
   * copies them into the GameRequest.
   */
  private final List<Integer> gameIds = new ArrayList<>();
  protected final FetchRequest request;
  /**
   * When true, notifyGame passes each parsed game to the service; forwarding is on by default.
   */
  private boolean shouldForward = true;
  /**
   * Set by setDate and stamped on each parsed GameData; it stays null if setDate was never called.
   */
  private Date date;
  /**
   * Game at index 0 of the last parsed ratings array; it stays null when that array is empty.
   */
  private GameData firstGame;

  public AbstractGameRequest(String endpoint, App app, IService service, FetchRequest request, boolean cookieRequired) {
    super(endpoint, app, service, cookieRequired);
    this.request = request;
    try {
      this.addBaseParams();
    } catch (Exception e) {
      this.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
      this.setStatus(-1);
    }
  }
  public AbstractGameRequest(String endpoint, App app, IService service, FetchRequest request) {
    this(endpoint, app, service, request, false);
  }
  /**
   * Runs inside this class's constructor, before any subclass field initializer or subclass
   * constructor body, so an implementation can rely only on state already set here and in the base
   * class, such as request.
   */
  abstract void addBaseParams() throws Exception;
  /**
   * Needs a "ratings" array and a "timestamp" string, or the org.json getters throw JSONException.
   * Each game object gets the response timestamp under request_utc_timestamp before GameData is
   * built from it, and it is forwarded before the in-progress check. For example, three ratings
   * with only the second in progress return {id2}, while gameIds grows by three; duplicate ids
   * collapse in the returned set but not in gameIds.
   */
  protected Set<Integer> parseGameIds(JSONObject json) throws JSONException {
    Set<Integer> liveGames = new HashSet<>();
    JSONArray ratings = json.getJSONArray("ratings");
    int numParsed = ratings.length();
    this.getLogger().info("received raw games: "+numParsed);
    String timestamp = json.getString("timestamp");
    for (int i = 0; i < ratings.length(); i++) {
      JSONObject game = ratings.getJSONObject(i);
      Integer gameId = this.parseGameId(game);
      game.put("request_utc_timestamp", timestamp);
      GameData gameData = new GameData(game, this.getApp());
      gameData.setDate(this.date);
      this.notifyGame(gameId, gameData);
      if (gameData.isInProgress()) {
        liveGames.add(gameId);
      }
      this.gameIds.add(gameId);
      if (i == 0) {
        this.firstGame = gameData;
      }
    }
    return liveGames;
  }
  private int parseGameId(JSONObject game) throws JSONException {
    return game.getInt("id");
  }
  /**
   * The task status is stored as the page of the new GameRequest; if nothing was parsed, the id
   * list is empty and the game data is null.
   */
  public GameRequest checkResult() {
    GameRequest req = new GameRequest(this.request);
    req.setPage(this.getStatus());
    req.getGameIds().addAll(this.gameIds);
    req.setGameData(this.firstGame);
    return req;
  }
  /**
   * Walks every sport the service reports and every league for that sport, joining the ids with
   * commas, so leagues 4 and 9 give "4,9". The result is "" when the service is null or reports no
   * leagues.
   */
  protected String getAllLeagueIds() {
    StringBuilder sb = new StringBuilder();
    IService service = this.getService();
    if (service != null) {
      for (SportEvent sport : service.getAllGames()) {
        for (League league : service.getTeamsForLeague(sport.getId())) {
          sb.append(league.getId()).append(",");
        }
      }
    }
    if (sb.length() > 0) {
      sb.setLength(sb.length() - 1);  // remove trailing comma
    }
    return sb.toString();
  }
  @Override
  protected boolean requiresSportInfo() {
    return true;
  }
  /**
   * The Joda "Z" pattern prints the default zone's offset, such as "-0500", and URL encoding turns
   * a leading "+" into "%2B".
   */
  protected void addUtcOffsetParam() {
    DateTimeFormatter formatter = DateTimeFormat.forPattern("Z");
    String offset = formatter.print(System.currentTimeMillis());
    this.appendUrlParam("utc_offset", offset);
  }
  /**
   * Adds today's date in the default time zone and returns the same formatter, so callers can
   * format other dates alike.
   */
  protected DateTimeFormatter addTodayParam() {
    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
    this.appendUrlParam("today", formatter.print(new Date().getTime()));
    return formatter;
  }
  /**
   * Favourite leagues and league groups go in as separate form fields. Only when both are empty
   * does it fall back to every league, and that list may itself be an empty string.
   */
  protected void addLeagueFilter() {
    boolean hasParam = false;
    String leagues = this.getApp().getFavLeagueIdsString();
    if (leagues.length() > 0) {
      this.addFormParam("league_ids", leagues);
      hasParam = true;
    }
    String leagueGroups = this.getApp().getFavLeagueGroupIdsString();
    if (leagueGroups.length() > 0) {
      this.addFormParam("league_group_ids", leagueGroups);
      hasParam = true;
    }
    if (!hasParam) {  // failed, go back to all
      this.getLogger().warning("my sports filter has 0 leagues/league_groups; using 'all'");
      this.addPostPair(new BasicNameValuePair("league_ids", this.getAllLeagueIds()));
    }
  }
  /**
   * Unlike addLeagueFilter, this leaves league_ids out entirely when no league is known and only
   * logs.
   */
  protected void addAllSportsFilter() {
    String leagues = this.getAllLeagueIds();
    if (leagues.length() > 0) {
      this.addFormParam("league_ids", leagues);
    } else {
      this.getLogger().severe("cannot find any leagues during all_sports query!");
    }
  }
  public void setShouldForward(boolean shouldForward) {
    this.shouldForward = shouldForward;
  }
  public boolean isShouldForward() {
    return this.shouldForward;
  }
  /**
   * Nothing is stored when forwarding is off or the task was built without a service.
   */
  public void notifyGame(Integer gameId, GameData gameData) {
    IService service;
    if (this.isShouldForward() && (service = this.getService()) != null) {
      service.storeGameData(gameId, gameData);
    }
  }

  public void setDate(Date date) {
    this.date = date;
  }
}
