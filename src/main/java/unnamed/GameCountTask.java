/*
 * Requests live game counts for the user's favorite teams, leagues and league groups and hands
 * them to the service as one map keyed by id. The constructor fixes the request: type=live in the
 * URL, plus each favorite id list only when the app has one. parseResponse then fills the map with
 * the response's league counts alongside reserved negative keys for totals. It passes the map to
 * storeCounts once at the end, so a parse failure stores nothing.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Task that implements the "gamecounts" API endpoint
 */
public class GameCountTask extends ServerTask {
	public GameCountTask(App app, IService service) {
		super("gamecounts", app, service, true);
		
		setLogParams(true);
		
		appendUrlParam("type", "live");
		if (getApp().hasFavTeams()) {
			addPostPair(new BasicNameValuePair("team_ids", getApp().getFavTeamIdsString()));	
		}
		if (getApp().hasFavLeagues()) {
			addPostPair(new BasicNameValuePair("league_ids", getApp().getFavLeagueIdsString()));
		}
		if (getApp().hasFavLeagueGroups()) {
			addPostPair(new BasicNameValuePair("league_group_ids", getApp().getFavLeagueGroupIdsString()));
		}
	}
	
	@Override
	protected int parseResponse(JSONObject msg) {
		try {
			int favTotal = 0;
			IService service = getService();
			if (service == null) return -1;
		
			Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
			// negative keys hold the shared, "my teams" and "my sports" counts
			int shared = msg.getInt("shared");
			counts.put(-5, shared);
			
			int myTeams = 0;
			if (msg.has("my_teams")) {
				myTeams = msg.getInt("my_teams");
			}
			counts.put(-2, myTeams);
			
			int mySports = 0;
			if (msg.has("my_sports")) {
				mySports = msg.getInt("my_sports");
			}
			counts.put(-1, mySports);
			
			JSONObject leagueCounts = msg.getJSONObject("leagues");
			
			
			boolean isPro = service.isPushEnabled();
			Map<Integer, League> favTeamLeagues = new HashMap<Integer, League>();
			for (League favLeague : service.getFavoriteTeamsList()) {
				favTeamLeagues.put(favLeague.getId(), favLeague);
			}
			
			@SuppressWarnings("unchecked")
			Iterator<String> iter = leagueCounts.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				try {
					int id = Integer.parseInt(key);
					// With push enabled, only leagues that belong to the favorite teams list are
					// kept. For example, leagues {"3":4,"7":2} with favorite-team league 3 give
					// {3:4} with push and {3:4,7:2} without, and -7 is 4 either way.
					if (isPro && favTeamLeagues.get(id) == null) {
						continue;
					}
					int count = leagueCounts.getInt(key);
					counts.put(id, count);
					if (favTeamLeagues.get(id) != null) {
						favTotal += count;
					}
				} catch (Throwable t1) {
					continue;
				}
			}
			
			// key -7 holds the total over the favorite-team leagues
			counts.put(-7, favTotal);
			service.storeCounts(counts);
			getLogger().info("live game count: " + counts.size());
		} catch (Throwable t) {
			getLogger().log(Level.WARNING, "problem parsing live game count: " + t);
			setStatus(-1);
		}
		return getStatus();
	}
	
	@Override
	protected boolean requiresSportInfo() { return true; }
}
